// Stand-in for the platform's resource manager: gives back the default text of a resource, filled
// with its arguments ({n} by position, %-specifiers through String.format).
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text.contains("%") ? String.format(result, args) : result;
    }

    public static String loadResFormat(String text, String key, String project, Object... args) {
        return loadKDString(text, key, project, args);
    }
}
