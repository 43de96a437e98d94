/*
 * Copies files out of the app's bundled assets into filesystem directories, and also offers a
 * plain file-to-file copy, directory creation and removal of an extracted asset tree. Instance
 * methods read through the AssetManager taken from the context in the constructor. The recursive
 * copier tells files from directories by an empty listing, creates each directory level with
 * createDirectory, and hands leaves to the two-argument copyAssetFile. Errors are logged and never
 * thrown to the caller.
 */
package com.telmeno.helpers;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * External storage root with a trailing slash, computed once when the class is initialized, so
     * appending a relative name gives a full path.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString() + "/";

    /**
     * Each copy method checks this and does nothing when it is null.
     */
    public AssetManager assetManager;

    /***********
     * Constructor of AssetCopier
     ***********/

    public AssetCopier(ContextWrapper context) {
        // A null context is logged rather than thrown, leaving an instance whose copy methods do
        // nothing.
        if(context == null) {
          Log.alwaysError(this.getClass().getName(), "null reference in AssetCopier constructor");
          assetManager = null;
        }
        else
          assetManager = context.getAssets();
    }

    /***********
     * copyFile
     ***********/

    public static void copyFile(final String fromFile, final String toFile) {

        // Data moves through a fixed 2000-byte buffer, so a 5000-byte file takes reads of 2000,
        // 2000 and 1000 bytes before read returns -1.
        final int bufferSize = 2000;

        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[bufferSize];

        // Use a try block to access the files.
        try {
            in = new FileInputStream(fromFile);
        } catch (IOException e) {
            // If the source cannot be opened, nothing is created at the destination.
            Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());
            return;
        }

        try {
            // FileOutputStream creates or truncates the target, so an existing file is replaced,
            // and a missing parent directory makes this fail.
            out = new FileOutputStream(toFile);
        } catch (Exception e) {
            Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());
            // The already opened input is closed before returning.
            try {
              in.close();
            }
            catch(IOException e1) {}
            return;
        }

        try {
            int read_size;
            // The write uses read_size, so a short final chunk does not carry stale bytes left in
            // the buffer.
            while ((read_size = in.read(buffer)) > 0) {
                out.write(buffer, 0, read_size); // write
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());
            // On a mid-copy failure both streams are closed separately and the partly written
            // target stays on disk.
            try { in.close(); } catch(IOException e1) {}
            try { out.close(); } catch(IOException e1) {}
        }
    }

      /***********
       * createDirectory
       ***********/

      public static void createDirectory(final String directoryPath) {

        Log.restricted("com.telmeno.helpers.AssetCopier", "creating directory : " + directoryPath);

        try {
          File directory = new File(directoryPath);
          // mkdirs creates any missing parents and returns false rather than throwing when the
          // directory already exists, so repeated calls are harmless.
          directory.mkdirs();
        } catch(Exception e) {
          Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR : " + e.toString() + "\n");
        }
      }

      /***********
       * deleteAllAssetsFromSDCard
       **********/

      public static void deleteAllAssetsFromSDCard(final File assetsRootDir, final File assetsItemsDir) {
        try {
          // Only direct children of the items directory are deleted; File.delete fails on a
          // non-empty subdirectory, and that failure is only logged.
          if(assetsItemsDir != null && assetsItemsDir.exists()) {
            if(assetsItemsDir.isDirectory()) {
              for(String filePath : assetsItemsDir.list()) {
                File fileToBeDeleted = new File(assetsItemsDir.getCanonicalPath()+"/"+filePath);
                boolean deleted = fileToBeDeleted.delete();
                if(!deleted)
                  Log.restricted(AssetCopier.class.getName(), "Error deleting file in "+assetsItemsDir.getCanonicalPath());
              }
            }

            // The items directory itself can only be removed once its children are gone.
            boolean deleted = assetsItemsDir.delete();
            if(!deleted)
              Log.restricted(AssetCopier.class.getName(), "Error deleting " + assetsItemsDir.getCanonicalPath());
          }

          // The root is deleted last and succeeds only if it is empty by then; a null root throws,
          // and the catch below logs it.
          boolean deleted = assetsRootDir.delete();
          if(!deleted)
            Log.restricted(AssetCopier.class.getName(), "Error deleting " + assetsRootDir.getCanonicalPath()+ " (directory is probably not empty)");

        } catch(Exception e) {
          Log.restricted(AssetCopier.class.getName(), "Error managing data: " + e.getMessage());
        }
      }

    /***********
     * copyAssetAllDirectories
     * This one is recursive
     ***********/

    public void copyAssetAllDirectories(final String fromAssetFile, final String toDirectory, final boolean forceOverride, int recursionDepth) {

      if(assetManager == null)
        return;

      try {

        // AssetManager.list returns an empty array for a plain file, which is how a leaf is told
        // from a directory; an empty asset directory takes the file branch too.
        final String[] file_list = assetManager.list(fromAssetFile);

        if(file_list.length == 0) {
          // file
          File canFile = new File(toDirectory,fromAssetFile);
          // An existing target is kept unless forceOverride is set.
          if(!canFile.exists() || forceOverride == true) {
            Log.alwaysWarn(this.getClass().getName(),"copyAssetFile : " + fromAssetFile);
            copyAssetFile(fromAssetFile,toDirectory);
          }
        }
        else {
          // directory
          String newDir;
          // The directory is created before its children are visited, so file copies below have a
          // parent to write into.
          createDirectory(toDirectory + "/" + fromAssetFile);

          for (int i=0;i<file_list.length;i++) {

            // Entries named webkit, images or sounds, and any name containing .jar, are skipped at
            // every level.
            if(file_list[i].equals("webkit")|| file_list[i].equals("images") || file_list[i].equals("sounds")) continue;
            if(file_list[i].contains(".jar")) continue;

            Log.alwaysWarn(this.getClass().getName(),"copyAssetDirectory : " + fromAssetFile + "/" + file_list[i]);
            // At depth 0 the entries are used as they are, and deeper calls prefix the parent
            // path. Starting from ("", dest, false, 0), root entry data stays data at depth 1, its
            // entry a.txt becomes data/a.txt at depth 2, and that empty listing copies it to
            // dest/data/a.txt.
            if(recursionDepth >= 1) newDir = fromAssetFile + "/" + file_list[i];
            else newDir = file_list[i];

            copyAssetAllDirectories(newDir,toDirectory,forceOverride,recursionDepth + 1);
          }
        }

      } catch(IOException e) {
        // A listing failure ends only this level, because each recursive call catches its own
        // exception and the caller's loop goes on with siblings.
        Log.alwaysError(this.getClass().getName(),"ERROR in copyAssetDirectory : "+e.toString());
      }
    }

    /***********
     * copyAssetDirectory
     ***********/

    public void copyAssetDirectory(final String fromAssetDirectory, final String toDirectory, final boolean forceOverride) {

      if(assetManager == null)
        return;

      // Only one level is handled: every listed entry is copied as a file into
      // toDirectory/fromAssetDirectory, without recursion.
      final String directoryRoot = toDirectory + "/" + fromAssetDirectory;
      createDirectory(directoryRoot);

      try {
        final String[] file_list = assetManager.list(fromAssetDirectory);

        for (int i=0;i<file_list.length;i++) {

          // The three-argument copy opens the asset by its full path while writing the output
          // under the bare entry name.
          File canFile = new File(directoryRoot,file_list[i]);
          if(!canFile.exists() || forceOverride == true)
            copyAssetFile(file_list[i],fromAssetDirectory,directoryRoot);
        }
      } catch(IOException e) {
        Log.alwaysError(this.getClass().getName(),"ERROR in copyAssetDirectory : "+e.toString());
      }
    }

    /***********
     * copyAssetFile
     ***********/

    public void copyAssetFile(final String fromAssetFilename, final String assetDirectory, final String toDirectory) {

        if(assetManager == null)
          return;

        final int bufferSize = 2000;

        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[bufferSize];

        String fromCompleteAssetFilename;

        // An empty assetDirectory means the name is already relative to the asset root, so no
        // separator is prepended.
        if(assetDirectory.length() > 0) {
          fromCompleteAssetFilename = assetDirectory + "/" + fromAssetFilename;
        }
        else
          fromCompleteAssetFilename = fromAssetFilename;

        // Use a try block to access the files.
        try {
            in = assetManager.open(fromCompleteAssetFilename);
        } catch (IOException e) {
            // Errors are logged, and the void return gives callers no success signal.
            Log.restricted(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            return;
        }

        try {
            // The output keeps only the bare filename under toDirectory and drops the asset
            // subdirectory.
            out = new FileOutputStream(toDirectory + "/" + fromAssetFilename);
        } catch (Exception e) {
            Log.restricted(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            try {
              in.close();
            }
            catch(IOException e1) {}
            return;
        }

        try {
            int read_size;
            while ((read_size = in.read(buffer)) > 0) {
                out.write(buffer, 0, read_size); // write
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.restricted(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            try { in.close(); } catch(IOException e1) {}
            try { out.close(); } catch(IOException e1) {}
        }
    }

    /***********
     * This one copies an asset file to the directory previously created
     ***********/

    public boolean copyAssetFile(final String fromAssetFilename, final String toDirectory) {

        // Returns true only after the whole copy and both closes succeed, and false on every
        // failure path.
        if(assetManager == null)
          return false;

        final int bufferSize = 2000;

        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[bufferSize];

        // Use a try block to access the files.
        try {
            in = assetManager.open(fromAssetFilename);
        } catch (IOException e) {
            Log.restricted(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            return false;
        }

        try {
            // fromAssetFilename may contain slashes, so its parent directories under toDirectory
            // must already exist; the recursive copy creates each level first.
            out = new FileOutputStream(toDirectory + "/" + fromAssetFilename);
        } catch (Exception e) {
            Log.restricted(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            try {
              in.close();
            }
            catch(IOException e1) {}
            return false;
        }

        try {
            int read_size;
            while ((read_size = in.read(buffer)) > 0) {
                out.write(buffer, 0, read_size); // write
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            Log.alwaysError(this.getClass().getName(),"ERROR in copyAssetFile(): " + e.toString());
            try { in.close(); } catch(IOException e1) {}
            try { out.close(); } catch(IOException e1) {}
            return false;
        }
    }

    /***********
     * Check for force_asset_overwrite asset
     ***********/

    public boolean forceAssetsOverwrite() {

      // The presence of the asset force_asset_overwrite.json is the signal; it is opened and
      // closed but never read.
      InputStream in = null;

      try {
        in = assetManager.open("force_asset_overwrite.json");
      }
      catch(IOException e) {
        // A missing asset gives false but is still logged as an error.
        Log.alwaysError(this.getClass().getName(),"ERROR in forceAssetsOverwrite(): " + e.toString());
        return false;
      }

      try {
        in.close();
      }
      catch(IOException e) {
        Log.alwaysError(this.getClass().getName(),"ERROR in forceAssetsOverwrite(): " + e.toString());
      }
      // A failure on close is logged but still counts as the asset being present.
      return true;
    }

}
