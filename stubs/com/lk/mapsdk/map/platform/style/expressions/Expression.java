// Stand-in for the LK map SDK's style Expression (shaped as Mapbox's): an operator and its
// arguments, kept as data; toArray() gives the nested JSON-like form the style takes.
package com.lk.mapsdk.map.platform.style.expressions;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    public final String operator;
    public final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Expression argument : arguments) {
            array.add(argument instanceof ExpressionLiteral ? ((ExpressionLiteral) argument).toValue() : argument.toArray());
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        return Arrays.deepToString(toArray());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && Arrays.deepEquals(((Expression) o).toArray(), toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(toArray());
    }

    public static class ExpressionLiteral extends Expression {
        public final Object literal;

        public ExpressionLiteral(Object literal) {
            super("literal");
            this.literal = literal;
        }

        public Object toValue() {
            return literal instanceof Expression ? ((Expression) literal).toArray() : literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"literal", toValue()};
        }
    }

    public static class Stop {
        public final Object input;
        public final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    /** Turns the style's JSON form back into an expression. */
    public static class Converter {
        public static Expression convert(JsonElement json) {
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                Expression[] arguments = new Expression[array.size() - 1];
                for (int i = 1; i < array.size(); i++) {
                    arguments[i - 1] = convert(array.get(i));
                }
                return new Expression(array.get(0).getAsString(), arguments);
            }
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            return literal(primitive.isNumber() ? primitive.getAsNumber() : primitive.isBoolean() ? primitive.getAsBoolean() : primitive.getAsString());
        }
    }

    public static Expression literal(Object value) {
        return value instanceof Expression ? (Expression) value : new ExpressionLiteral(value);
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression has(String key) {
        return new Expression("has", literal(key));
    }

    public static Expression not(Expression input) {
        return new Expression("!", input);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression eq(Expression left, Object right) {
        return new Expression("==", left, literal(right));
    }

    public static Expression gte(Expression left, Object right) {
        return new Expression(">=", left, literal(right));
    }

    public static Expression toNumber(Expression... input) {
        return new Expression("to-number", input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }

    public static Expression linear() {
        return new Expression("linear");
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Expression heatmapDensity() {
        return new Expression("heatmap-density");
    }

    public static Expression lineProgress() {
        return new Expression("line-progress");
    }

    public static Expression geometryType() {
        return new Expression("geometry-type");
    }

    public static Expression color(int color) {
        return rgba(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }

    public static Expression rgb(Number red, Number green, Number blue) {
        return new Expression("rgb", literal(red), literal(green), literal(blue));
    }

    public static Expression rgba(Number red, Number green, Number blue, Number alpha) {
        return new Expression("rgba", literal(red), literal(green), literal(blue), literal(alpha));
    }

    public static Expression interpolate(Expression interpolation, Expression number, Stop... stops) {
        List<Expression> arguments = new ArrayList<>(Arrays.asList(interpolation, number));
        for (Stop stop : stops) {
            arguments.add(literal(stop.input));
            arguments.add(literal(stop.output));
        }
        return new Expression("interpolate", arguments.toArray(new Expression[0]));
    }

    /** Stops given as alternating input and output expressions. */
    public static Expression interpolate(Expression interpolation, Expression number, Expression... stops) {
        List<Expression> arguments = new ArrayList<>(Arrays.asList(interpolation, number));
        arguments.addAll(Arrays.asList(stops));
        return new Expression("interpolate", arguments.toArray(new Expression[0]));
    }

    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Expression> arguments = new ArrayList<>();
        arguments.add(input);
        if (stops != null) {
            for (Stop stop : stops) {
                arguments.add(literal(stop.input));
                arguments.add(literal(stop.output));
            }
        }
        arguments.add(defaultOutput);
        return new Expression("match", arguments.toArray(new Expression[0]));
    }
}
