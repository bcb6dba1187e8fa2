/*
 * A java.io.File made from a path that is itself the picked file.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;

/**
 * A local file picked for import or upload.
 */
public class ImportFileInfo extends File {

    public ImportFileInfo(String path) {
        super(path);
    }

    public File getFile() {
        return this;
    }
}
