package com.evvelio.silbops.model;

import static com.evvelio.silbops.model.OperatorType.Contains;
import static com.evvelio.silbops.model.OperatorType.Eq;
import static com.evvelio.silbops.model.OperatorType.Exists;
import static com.evvelio.silbops.model.OperatorType.Ge;
import static com.evvelio.silbops.model.OperatorType.Gt;
import static com.evvelio.silbops.model.OperatorType.Le;
import static com.evvelio.silbops.model.OperatorType.Lt;
import static com.evvelio.silbops.model.OperatorType.Ne;
import static com.evvelio.silbops.model.OperatorType.Prefix;
import static com.evvelio.silbops.model.OperatorType.Suffix;
import static com.evvelio.silbops.model.Value.fromObject;

import com.evvelio.silbops.util.JSONizable;
import com.evvelio.silbops.util.MultiValueMap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Instances of this class represent a subscription filter, which allow filters to be formed over a set of constraints.
 * Subscription filters are contain one or more pairs that are used to match with one or more notifications, thereby:
 * <p>
 * <code>
 * Subscription := {Attribute+} </br>
 * Attribute := [[Name]:[ValueType,Operator+]+
 * </code>
 */
public class Filter implements JSONizable {

    /**
     * Each attribute maps to constraints that are ANDed together. A filter with no constraints
     * matches every notification.
     */
    private final MultiValueMap<String, Constraint> constraints = new MultiValueMap<String, Constraint>();

    /**
     * Match a notification with the filter.
     * <p>
     * A simple illustration of how it works can be seen as follows. Assume we have the following notification and
     * filter:
     *
     * <pre>
     * Notification not = new Notification()
     *     .attribute(&quot;a&quot;, &quot;b&quot;);
     * Filter aSubscription = new Filter()
     *     .constrain(&quot;a&quot;).eq(&quot;b&quot;).filter();
     * </pre>
     *
     * In this case, a match is only possible if the notification has an attribute called {@code "a"} whose value is
     * {@code "b"}.
     *
     * @param notification
     * @return {@code true} if the notification matches the current filter.
     */
    public boolean match(Notification notification) {
        // Every constrained attribute must match. Attributes the notification has but the filter
        // does not mention are ignored.
        for (String constrainedAttribute : constraints.keys()) {
            // For a multi-valued attribute, a single value has to satisfy all of that attribute's
            // constraints. With x in {2, 9}, ge(3).lt(8) fails: 2 is below 3, and 9 is not below
            // 8.
            if (! matchAllConstraintsAtLeastOnce(constraints.get(constrainedAttribute), notification.getValues(constrainedAttribute))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A helper class that help building complex subscription filter, such as:
     * <pre>
     * new Filter()
     *     .constrain("x").ge(3).lt(8)         // Both constraints are connected with an implicit AND (3<=x<8)
     *     .constrain("y").eq("a")
     *     .constrain("z").ne(true).filter()   // The filter() call returns the filter object.
     * </pre>
     */
    public class ConstraintBuilder {

        /**
         * Not final, because constrain on the builder retargets it and later calls then apply to
         * the new attribute.
         */
        private String attribute;

        private ConstraintBuilder(String attribute) {
            this.attribute = attribute;
        }

        /**
         * The builder writes into the enclosing filter directly, so constraints are already added
         * before this returns.
         */
        public Filter filter() {
            return Filter.this;
        }

        public ConstraintBuilder constrain(String attribute) {
            this.attribute = attribute;
            return this;
        }

        public ConstraintBuilder exists() {
            addConstraint(attribute, new Constraint());
            return this;
        }

        public ConstraintBuilder eq(Object value) {
            addConstraint(attribute, new Constraint(Eq, fromObject(value)));
            return this;
        }

        public ConstraintBuilder ne(Object value) {
            addConstraint(attribute, new Constraint(Ne, fromObject(value)));
            return this;
        }

        public ConstraintBuilder gt(Object value) {
            addConstraint(attribute, new Constraint(Gt, fromObject(value)));
            return this;
        }

        public ConstraintBuilder ge(Object value) {
            addConstraint(attribute, new Constraint(Ge, fromObject(value)));
            return this;
        }

        public ConstraintBuilder lt(Object value) {
            addConstraint(attribute, new Constraint(Lt, fromObject(value)));
            return this;
        }

        public ConstraintBuilder le(Object value) {
            addConstraint(attribute, new Constraint(Le, fromObject(value)));
            return this;
        }

        public ConstraintBuilder startsWith(String prefix) {
            addConstraint(attribute, new Constraint(Prefix, new Value(prefix)));
            return this;
        }

        public ConstraintBuilder endsWith(String suffix) {
            addConstraint(attribute, new Constraint(Suffix, new Value(suffix)));
            return this;
        }

        public ConstraintBuilder contains(String string) {
            addConstraint(attribute, new Constraint(Contains, new Value(string)));
            return this;
        }
    }

    private void addConstraint(String attribute, Constraint constraint) {
        this.constraints.add(attribute, constraint);
    }

    /**
     * Get the attributes of the filter.
     *
     * @return The attributes of the filter
     */
    public Set<String> attributes() {
        return constraints.keys();
    }

    /**
     * Get the map entries: pairs formed by one attribute and its related constraint set.
     *
     * @return The map entries
     */
    public Set<MultiValueMap.Entry<String, Constraint>> entries() {
        return constraints.entries();
    }

    /**
     * Create a builder to add a constraint related to {@code attribute} to the filter.
     *
     * @param attribute
     * @return A constraint builder
     */
    public ConstraintBuilder constrain(String attribute) {
        // Each call creates a new builder over the same filter. Constraints accumulate and are
        // never replaced.
        return new ConstraintBuilder(attribute);
    }

    @Override
    public String toString() {
        return constraints.toString();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (String attribute : attributes()) {
            Collection<Constraint> attrConstraints = constraints.get(attribute);
            // An attribute whose first constraint is Exists is written as an empty array, which is
            // the form fromJSON reads back as exists. Otherwise each constraint becomes one object
            // in the array.
            if (attrConstraints.iterator().next().getType() == Exists) {
                json.put(attribute, new JSONArray());
            } else {
                List jsonAttrConstraints = new LinkedList<Object>();
                for (Constraint attrConstraint : attrConstraints) {
                    jsonAttrConstraints.add(attrConstraint.toJSON());
                }
                json.put(attribute, jsonAttrConstraints);
            }
        }
        return json;
    }

    @Override
    public String toJSONString() {
        return toJSON().toJSONString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Filter other = (Filter) obj;
        if (this.constraints != other.constraints && (this.constraints == null || !this.constraints.equals(other.constraints))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + (this.constraints != null ? this.constraints.hashCode() : 0);
        return hash;
    }

    public static Filter fromJSON(JSONObject json) {
        Filter filter = new Filter();
        // Each value must be an array, or the cast throws ClassCastException. An empty array means
        // exists. Otherwise each element is a one-key constraint object as Constraint.fromJSON
        // expects.
        for (String attribute : (Set<String>) json.keySet()) {
            JSONArray constraints = (JSONArray) json.get(attribute);
            if (constraints.isEmpty()) {
                filter.constrain(attribute).exists();
            } else {
                for (Object constraint : constraints) {
                    filter.addConstraint(attribute, Constraint.fromJSON((JSONObject) constraint));
                }
            }
        }
        return filter;
    }

    /**
     * Returns false when values is empty, so an attribute with no values fails the filter.
     */
    private static boolean matchAllConstraintsAtLeastOnce(Collection<Constraint> constraints, Collection<Value> values) {
        for (Value value : values) {
            if (matchAllConstraints(constraints, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty constraint collection.
     */
    private static boolean matchAllConstraints(Collection<Constraint> constraints, Value value) {
        for (Constraint constraint : constraints) {
            if (! constraint.match(value)) {
                return false;
            }
        }
        return true;
    }
}
