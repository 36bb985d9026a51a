/*
 * Deletes the app's cache directory and everything under it, depth-first, and prints any exception
 * instead of throwing it.
 */
package ir.lanveto.kowsarnet.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {




    public static void clearCache(Context context)
    {

        try
        {

            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory())
            {
                deleteRecursive(dir);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory,
     * and the first failure stops the walk and returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {


        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String s : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, s)))
                    return false;

        return fileOrDirectory.delete();

    }


}
