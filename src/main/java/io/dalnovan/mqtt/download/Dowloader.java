package io.dalnovan.mqtt.download;

import java.io.File;

/**
 * 库文件的位置: no address to download from is named, so nothing is fetched.
 */
public class Dowloader {

    public String getLibName(String destDir) {
        return destDir + File.separator + System.mapLibraryName("ciotmqtt");
    }
}
