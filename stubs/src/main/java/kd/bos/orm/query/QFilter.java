// Stand-in for the platform's query filter: a tree of conditions joined by and/or, evaluated in memory
// against dynamic objects. A condition on an entry field ("entryentity.x") holds when any row holds it.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            ors.add(filter);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object holds all the given filters; null filters are skipped. */
    public static boolean matchAll(DynamicObject dy, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(dy));
    }

    public boolean test(DynamicObject dy) {
        boolean result = testSelf(dy) && ands.stream().allMatch(filter -> filter.test(dy));
        return result || ors.stream().anyMatch(filter -> filter.test(dy));
    }

    private boolean testSelf(DynamicObject dy) {
        return valuesOf(dy, property).stream().anyMatch(this::compare);
    }

    /** The values a path reaches: several when it passes through entry rows. */
    private static List<Object> valuesOf(DynamicObject dy, String path) {
        List<Object> result = new ArrayList<>();
        int dot = path.indexOf('.');
        Object head = dy.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            result.add(head);
        } else if (head instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) head) {
                result.addAll(valuesOf(row, path.substring(dot + 1)));
            }
        } else if (head instanceof DynamicObject) {
            result.addAll(valuesOf((DynamicObject) head, path.substring(dot + 1)));
        } else {
            result.add(dy.get(path));
        }
        return result;
    }

    private boolean compare(Object actual) {
        // An unset field compared with a boolean reads as false, the default of the platform's boolean fields.
        Object left = actual == null && value instanceof Boolean ? "0" : normalize(actual);
        switch (cp) {
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            case "in":
                return items().stream().anyMatch(item -> equal(left, normalize(item)));
            case "not in":
                return items().stream().noneMatch(item -> equal(left, normalize(item)));
            case "=":
                return equal(left, normalize(value));
            case "!=":
            case "<>":
                return !equal(left, normalize(value));
            case "like":
                // After the swaps the pattern is read as a Java regular expression that must match
                // the whole text. Characters other than '.', such as '(', '*' or '+', therefore
                // keep their regex meaning, unlike SQL LIKE, where only '%' and '_' are wildcards.
                return left != null && left.toString().matches(
                        value.toString().replace(".", "\\.").replace("%", ".*").replace("_", "."));
            default:
                if (left == null || value == null) {
                    return false;
                }
                int order = order(left, normalize(value));
                return ">".equals(cp) ? order > 0 : ">=".equals(cp) ? order >= 0 : "<".equals(cp) ? order < 0 : order <= 0;
        }
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static boolean equal(Object left, Object right) {
        if (left instanceof BigDecimal && right instanceof String || left instanceof String && right instanceof BigDecimal) {
            return left.toString().equals(right.toString());
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right) == 0;
        }
        return Objects.equals(left, right);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object left, Object right) {
        return ((Comparable) left).compareTo(right);
    }
}
