/*
 * Builds zip archives from lists of file paths, optionally with AES-256 encryption, and extracts
 * archives into a directory using zip4j. zip and zipAndProtect follow the same steps: create the
 * archive's parent directory, wrap each path in a File, choose deflate at normal level, then pass
 * all the files to zip4j in one addFiles call. unzip makes sure the target ends in a slash,
 * creates the directory, and delegates to unzipProtected with an empty password.
 */
package com.garvira.beanbag.androidsdk.common;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Wraps zip4j for creating, password-protecting and extracting archives. zip, zipAndProtect and
 * unzip log or print a ZipException and return false, so callers can tell failure from success.
 */
public class ZipUtility {
    private static final String LOG_TAG = ZipUtility.class.getSimpleName();
    private static final int BUFFER = 2048;

    public boolean zip(String[] _files, String zipFileName) {
        try {
            ZipFile zipFile = new ZipFile(zipFileName);

            // For a path such as /data/out/a.zip the parent is /data/out, which dirChecker creates
            // before zip4j writes the archive.
            String destDirPath = new File(zipFileName).getParent();

            dirChecker(destDirPath, "");

            //Initiate ArrayList
            ArrayList filesToAdd = new ArrayList();

            //Add file in the ArrayList
            for(String file : _files){
                String filePath = file;
                filesToAdd.add(new File(filePath));
            }

            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);  // set compression method to deflate compression
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);  // set compression level to normal compression

            zipFile.addFiles(filesToAdd, parameters);
            return true;

        } catch(ZipException e) {
            BBLogger.error(LOG_TAG, "Zip exception", e);
            return false;
        }
    }

    public boolean zipAndProtect(String[] _files, String zipFileName, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipFileName);

            String destDirPath = new File(zipFileName).getParent();

            dirChecker(destDirPath, "");

            //Initiate ArrayList
            ArrayList filesToAddWithEncryption = new ArrayList();

            //Add file in the ArrayList
            for(String file : _files){
                String filePath = file;
                filesToAddWithEncryption.add(new File(filePath));
            }

            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);  // set compression method to deflate compression
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);  // set compression level to normal compression
            // Encryption has to be switched on here for the AES method, key strength and password
            // below to apply to the added files.
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);  // set encryption method to AES
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(password);

            zipFile.addFiles(filesToAddWithEncryption, parameters);
            return true;

        } catch(ZipException e) {
            BBLogger.error(LOG_TAG, "Zip exception", e);
            return false;
        }
    }

    public boolean unzip(String zipFile, String location) {
        // Appending a slash gives dirChecker and extractAll a directory path, so /sdcard/out
        // becomes /sdcard/out/.
        if (!location.endsWith("/")) {
            location += "/";
        }
        dirChecker(location, "");
        try {
            // The empty password matters only if the archive reports itself as encrypted; plain
            // archives extract without one.
            unzipProtected(zipFile, location, "");
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void unzipProtected(String source, String destination, String password) throws ZipException{
        ZipFile zipFile = new ZipFile(source);
        // The password is set only for encrypted archives, so callers can pass any value when
        // unpacking a plain archive.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        zipFile.extractAll(destination);
    }

    private void dirChecker(String destDirPath, String extractedDir) {
        // The two parts are joined with no separator, so a slash must already be part of the first
        // one; both callers pass an empty second part.
        File f = new File(destDirPath + extractedDir);

        // mkdirs also creates any missing parent directories; its boolean result is not checked.
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
