package com.nordenia.club.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lazily created singleton; the synchronized methods let only one read or write run at a time.
 */
public class FileIOUtils {
    private static FileIOUtils instance = null;

    /**
     * Instantiates a new file io utils.
     */
    private FileIOUtils() {

    }

    /**
     * Gets the single instance of FileIOUtils.
     *
     * @return single instance of FileIOUtils
     */
    public static synchronized FileIOUtils getInstance() {
        if (instance == null) {
            instance = new FileIOUtils();
        }

        return instance;
    }

    /**
     * Write in file.
     *
     * @param src      the src
     * @param contents the contents
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized void writeInFile(File src, String contents) throws IOException {
        // FileWriter without append overwrites the whole file and uses the default charset.
        FileWriter out = new FileWriter(src);
        BufferedWriter writer = new BufferedWriter(out);
        try {
            writer.write(contents);
        } finally {
            // close the buffered writer first so its buffer is flushed to the file
            writer.close();
            out.close();
        }
    }

    /**
     * Read from file.
     *
     * @param src the src
     * @return the string
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized String readFromFile(File src) throws IOException {
        FileReader in = new FileReader(src);
        BufferedReader reader = new BufferedReader(in);
        String lineContent = null;

        StringBuffer result = new StringBuffer();

        try {
            while ((lineContent = reader.readLine()) != null) {
                result.append(lineContent);
                // Every line, including the last, is followed by "\n\r", so the original line endings
                // are not kept; an empty file gives "".
                result.append("\n\r");
            }
        } finally {
            in.close();
            reader.close();
        }

        return result.toString();
    }

}
