// Stand-in for the map SDK's path helper (sdk.common.util.path): joins path parts with single
// separators, e.g. ("/data/files", "/a.so") gives "/data/files/a.so".
package sdk.common.util.path;

import java.io.File;

public class PathJoiner {
    public static String join(String first, String... more) {
        File file = new File(first);
        for (String part : more) {
            file = new File(file, part);
        }
        return file.getPath();
    }
}
