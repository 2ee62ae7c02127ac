/*
 * Reads one file out of a zip archive into memory, scanning the entries in order, and returns the
 * bytes of the first non-directory entry that matches. Matching is by case-insensitive name suffix
 * or by exact full name. Either method returns null when nothing matches or when any exception is
 * thrown, after printing its stack trace. Entry data is read in 256-byte chunks.
 */
package com.jallaren.codec;

import com.jallaren.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipReader
{

    public ZipReader()
    {
    }

    public static byte[] readEntryBySuffix(String zipFilename, String suffix)
    {
        byte byteBuffer[] = null;
        ZipInputStream zipInput = null;
        try
        {
            FileInputStream fInput = new FileInputStream(zipFilename);
            zipInput = new ZipInputStream(fInput);
            // The suffix length is taken before upper-casing. A null suffix throws here, inside
            // the try, so the method returns null.
            int suffixLen = suffix.length();
            suffix = suffix.toUpperCase();
            byte buf[] = new byte[256];
            do
            {
                ZipEntry ze = zipInput.getNextEntry();
                if (ze == null)
                    break;
                String entryName = ze.getName();
                // Names shorter than the suffix cannot match. An empty suffix matches every entry,
                // so the first non-directory entry is returned.
                if (entryName.length() >= suffixLen)
                {
                    String entrySuffix = entryName.substring(entryName.length() - suffixLen, entryName.length());
                    entrySuffix = entrySuffix.toUpperCase();
                    // Both sides are upper-cased, so ".apk" matches "lib/Test.APK".
                    if (entrySuffix.equals(suffix))
                    {
                        // A matching directory is skipped and the scan goes on to later entries.
                        if (ze.isDirectory())
                        {
                            zipInput.closeEntry();
                        } else
                        {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            int realread = 0;
                            do
                            {
                                // -1 marks the end of the current entry, not of the archive.
                                realread = zipInput.read(buf);
                                if (realread != -1)
                                    out.write(buf, 0, realread);
                                else
                                    break;
                            } while (true);
                            zipInput.closeEntry();
                            fInput.close();
                            zipInput.close();
                            // The finally block still runs after this return and closes zipInput
                            // again; a second close of a closed stream has no effect under
                            // Closeable.
                            return out.toByteArray();
                        }
                    }
                }
            } while (true);
            fInput.close();
            zipInput.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // A damaged archive ends in the catch above with the file still open.
            FileUtils.closeQuietly(zipInput);
        }
        // Never assigned, so null means no match or a failure.
        return byteBuffer;
    }

    /**
     * languagePath is not read; only entryName decides the match.
     */
    public static byte[] readEntryByName(String zipFilename, String languagePath, String entryName)
    {
        byte byteBuffer[] = null;
        ZipInputStream zipInput = null;
        try
        {
            FileInputStream fInput = new FileInputStream(zipFilename);
            zipInput = new ZipInputStream(fInput);
            byte buf[] = new byte[256];
            do
            {
                ZipEntry ze = zipInput.getNextEntry();
                if (ze == null)
                    break;
                String zipEntryName = ze.getName();
                // A case-sensitive match on the whole path inside the archive, folders included,
                // e.g. "res/raw/data.bin".
                if (zipEntryName.equals(entryName))
                {
                    if (ze.isDirectory())
                    {
                        zipInput.closeEntry();
                    } else
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int realread = 0;
                        do
                        {
                            realread = zipInput.read(buf);
                            if (realread != -1)
                                out.write(buf, 0, realread);
                            else
                                break;
                        } while (true);
                        zipInput.closeEntry();
                        fInput.close();
                        zipInput.close();
                        return out.toByteArray();
                    }
                }
            } while (true);
            fInput.close();
            zipInput.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // A damaged archive ends in the catch above with the file still open.
            FileUtils.closeQuietly(zipInput);
        }
        return byteBuffer;
    }

}
