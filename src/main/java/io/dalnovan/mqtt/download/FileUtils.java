/*
 * Copies a file, replacing any existing target, and rethrows an IOException unchecked so callers
 * need no throws clause.
 */
package io.dalnovan.mqtt.download;

import java.io.*;
import java.nio.file.*;

public class FileUtils {

    public static void copyFile(String from, String to) {
        try {
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
