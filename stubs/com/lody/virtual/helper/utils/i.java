// Stand-in for the VirtualApp engine's file helper (com.lody.virtual.helper.utils.i, obfuscated
// name): a(from, to) copies a file.
package com.lody.virtual.helper.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class i {
    public static void a(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
