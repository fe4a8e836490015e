/*
 * Checks Filter.match against one notification that meets every constraint, changing one attribute
 * at a time, and checks Constraint.covers on pairs of single constraints. with builds each variant
 * from the MATCHING pairs, and c builds constraints from plain Java values.
 */
package com.evvelio.silbops.model;

import static com.evvelio.silbops.model.OperatorType.Contains;
import static com.evvelio.silbops.model.OperatorType.Eq;
import static com.evvelio.silbops.model.OperatorType.Ge;
import static com.evvelio.silbops.model.OperatorType.Gt;
import static com.evvelio.silbops.model.OperatorType.Le;
import static com.evvelio.silbops.model.OperatorType.Lt;
import static com.evvelio.silbops.model.OperatorType.Ne;
import static com.evvelio.silbops.model.OperatorType.Prefix;
import static com.evvelio.silbops.model.OperatorType.Suffix;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterTest {

    /**
     * One value per constrained attribute, each inside its constraints: x 5 lies in [3, 8), t 2.0
     * in (1.5, 2.5], and "abmmyz" starts with ab, ends with yz and contains mm.
     */
    private static final Object[][] MATCHING = {
        {"x", 5}, {"y", "a"}, {"z", "c"}, {"t", 2.0}, {"name", "abmmyz"}, {"id", 7}
    };

    private final Filter filter = new Filter()
            .constrain("x").ge(3).lt(8)
            .constrain("y").eq("a")
            .constrain("z").ne("b")
            .constrain("t").gt(1.5).le(2.5)
            .constrain("name").startsWith("ab").endsWith("yz").contains("mm")
            .constrain("id").exists().filter();

    /** The matching notification, but with {@code name} holding {@code values} instead. */
    private static Notification with(String name, Object... values) {
        Notification notification = new Notification();
        for (Object[] pair : MATCHING) {
            // The named attribute gets every value given, possibly none, and every other attribute
            // keeps its default; with(null) matches no name and gives the plain matching
            // notification, while with("id") drops id.
            for (Object value : pair[0].equals(name) ? values : new Object[] {pair[1]}) {
                notification.attribute((String) pair[0], value);
            }
        }
        return notification;
    }

    @Test
    public void matchesOnlyWhenEveryConstraintHolds() {
        assertTrue(filter.match(with(null)));
        assertTrue(filter.match(with("id", "any type")));
        // Boundaries: 2 and 8 fall outside [3, 8), and 5.0 is a float against integer operands.
        assertFalse(filter.match(with("x", 2)));
        assertFalse(filter.match(with("x", 8)));
        assertFalse(filter.match(with("x", 5.0)));
        assertFalse(filter.match(with("y", "b")));
        assertFalse(filter.match(with("z", "b")));
        // 1.5 is not above 1.5, and 2.6 is above 2.5.
        assertFalse(filter.match(with("t", 1.5)));
        assertFalse(filter.match(with("t", 2.6)));
        // Each of these breaks one string constraint: the prefix, the suffix, then contains "mm".
        assertFalse(filter.match(with("name", "xabmmyz")));
        assertFalse(filter.match(with("name", "abmmyzx")));
        assertFalse(filter.match(with("name", "abyz")));
        // exists fails when the attribute is absent.
        assertFalse(filter.match(with("id")));
    }

    @Test
    public void multiValuedAttributeMatchesWhenOneValueMeetsAllItsConstraints() {
        // x holds 2 and 5, and 5 alone meets both ge 3 and lt 8. With 2 and 9, each constraint is
        // met by some value but no single value meets both, so there is no match.
        assertTrue(filter.match(with("x", 2, 5)));
        assertFalse(filter.match(with("x", 2, 9)));
    }

    private static Constraint c(OperatorType op, Object value) {
        return new Constraint(op, Value.fromObject(value));
    }

    @Test
    public void coversOnlyConstraintsWhoseMatchesItAlsoMatches() {
        assertTrue(c(Eq, 5).covers(c(Eq, 5)));
        assertFalse(c(Eq, 5).covers(c(Eq, 6)));
        // A cover holds when every value matching the argument also matches the receiver: every
        // value above 5 differs from 5, but Ge 5 admits 5 itself, which Ne 5 rejects.
        assertTrue(c(Ne, 5).covers(c(Gt, 5)));
        assertFalse(c(Ne, 5).covers(c(Ge, 5)));
        // For integers Gt 5 covers Ge 6, but not Ge 5, which admits 5.
        assertTrue(c(Gt, 5).covers(c(Ge, 6)));
        assertFalse(c(Gt, 5).covers(c(Ge, 5)));
        assertTrue(c(Ge, 5).covers(c(Eq, 5)));
        assertFalse(c(Ge, 5).covers(c(Lt, 9)));
        assertTrue(c(Lt, 5).covers(c(Le, 4)));
        assertFalse(c(Lt, 5).covers(c(Le, 5)));
        assertTrue(c(Le, 5).covers(c(Lt, 5)));
        assertFalse(c(Le, 5).covers(c(Eq, 6)));
        assertTrue(c(Prefix, "ab").covers(c(Prefix, "abc")));
        assertFalse(c(Prefix, "abc").covers(c(Prefix, "ab")));
        assertTrue(c(Suffix, "yz").covers(c(Suffix, "xyz")));
        assertFalse(c(Suffix, "yz").covers(c(Prefix, "xyz")));
        assertTrue(c(Contains, "m").covers(c(Contains, "mm")));
        assertFalse(c(Contains, "mm").covers(c(Contains, "m")));
        assertTrue(new Constraint().covers(c(Eq, "a")));
        // Same operator, but an integer operand against a float one: the test expects no cover, in
        // line with Value.compare never comparing different types.
        assertFalse(c(Gt, 5).covers(c(Gt, 6.0)));
        assertFalse(c(Gt, 5).covers(new Constraint()));
    }
}
