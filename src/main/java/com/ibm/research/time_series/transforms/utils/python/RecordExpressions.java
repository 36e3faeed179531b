package com.ibm.research.time_series.transforms.utils.python;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of combinators for creating records.
 * We use a Map<Object, Object> as the underlying record type.
 */
public class RecordExpressions {
    /**
     * The identity expression, i.e ID a = a.
     * @return
     */
    public static RecordExpression<Map<Object, Object>> id(){
        return (Map<Object, Object> r) -> r;
    }

    /**
     * Adds a new attribute to the record encoded as a map
     * @param attrName
     * @param e
     * @return
     */
    public static RecordExpression<Map<Object, Object>> withAttribute(String attrName, Expression<Map<Object, Object>, Object> e) {
        return (Map<Object, Object> r) -> {
            // e sees the original record. The input map is never modified: a HashMap copy is
            // returned, the input's key order is not kept, and an existing attrName is
            // overwritten.
            Object result =  e.evaluate(r);
            Map<Object, Object> rNew = new HashMap<>();
            r.keySet().forEach((key) -> {
                rNew.put(key, r.get(key));
            });
            rNew.put(attrName, result);
            return rNew;
        };
    }


}
