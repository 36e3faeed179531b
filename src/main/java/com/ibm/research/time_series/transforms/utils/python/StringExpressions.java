package com.ibm.research.time_series.transforms.utils.python;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A set of combinators for producing string expressions. We want a composable API for string expressions that are easy
 * to use and define.
 */
public class StringExpressions {

    public static StringExpression<Map<Object, Object>> idAttr(String key){
        // A value that is not a String throws ClassCastException on evaluation, and a missing key
        // yields null.
        return (Map<Object, Object> r) -> ((String) r.get(key));
    }

    public static StringExpression<List<String>> idIndex(int index){
        return (List<String> r) -> r.get(index);
    }

    public static <INPUT> StringExpression<INPUT> constant(final String value){
        return (INPUT i) -> value;
    }

    public static StringExpression<String> id(){
        return (String e) -> e;
    }

    public static <INPUT> StringExpression<INPUT> concat(List<StringExpression<INPUT>> e){
        // Joins in list order with no separator. An empty list gives an empty string, and a null
        // part is appended as the text "null".
        return (INPUT i) -> e.stream().map((exp) -> exp.evaluate(i)).collect(Collectors.joining());
    }

}
