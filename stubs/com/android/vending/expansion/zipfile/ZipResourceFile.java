/*
 * Small replacement for the APK expansion zip library (not served): reads entries of one or more
 * zip files, a later file's entry standing over an earlier one's of the same name.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The library's class opens its first zip through a public constructor taking a path; this stub
 * has only the no-argument constructor.
 */
public class ZipResourceFile {

    private final Map<String, ZipFile> zipOfEntry = new HashMap<String, ZipFile>();

    void addPatchFile(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            zipOfEntry.put(e.nextElement().getName(), zip);
        }
    }

    /** The entry's content, or null when no file holds it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipFile zip = zipOfEntry.get(assetPath);
        return zip == null ? null : zip.getInputStream(zip.getEntry(assetPath));
    }

    /**
     * The entry as a part of its zip file; null when no file holds it or when it is compressed,
     * since only stored entries can be read in place.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipFile zip = zipOfEntry.get(assetPath);
        if (zip == null) {
            return null;
        }
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            File file = new File(zip.getName());
            long offset = dataOffset(file, entry.getName());
            if (offset < 0) {
                return null;
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, offset, entry.getSize());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Where the named entry's data starts: found through the central directory. */
    private static long dataOffset(File file, String name) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The end of central directory record is 22 bytes, followed by a comment of up to 64K.
            long eocd = -1;
            for (long pos = raf.length() - 22; pos >= Math.max(0, raf.length() - 22 - 65535); pos--) {
                raf.seek(pos);
                if (readInt(raf) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return -1;
            }
            raf.seek(eocd + 10);
            int count = readShort(raf);
            raf.skipBytes(4);
            long pos = readInt(raf) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                raf.seek(pos + 28);
                int nameLength = readShort(raf);
                int extraLength = readShort(raf);
                int commentLength = readShort(raf);
                raf.seek(pos + 42);
                long localHeader = readInt(raf) & 0xffffffffL;
                byte[] entryName = new byte[nameLength];
                raf.readFully(entryName);
                if (new String(entryName, "UTF-8").equals(name)) {
                    raf.seek(localHeader + 26);
                    return localHeader + 30 + readShort(raf) + readShort(raf);
                }
                pos += 46 + nameLength + extraLength + commentLength;
            }
            return -1;
        } finally {
            raf.close();
        }
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        return raf.read() | (raf.read() << 8);
    }

    private static int readInt(RandomAccessFile raf) throws IOException {
        return readShort(raf) | (readShort(raf) << 16);
    }
}
