/*
 * Stand-in for the maker's shared utility library (bap.util), which is not served by any registry.
 * Only the member this plug-in calls is here; the build compiles it but leaves it out of the jar.
 */
package bap.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertiesUtil {

    /**
     * Loads the named file from the classpath. A missing file gives empty properties.
     */
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
