/*
 * Maps a validity string and a URL to a cache file. The root is an external-storage directory
 * named by AppVersion's image_dir entry when media is mounted, and otherwise the app's internal
 * cache dir. Files sit in a per-day subdirectory taken from the validity string and are named by
 * Md5Util's hash of the URL. Directories are created on demand.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), AppVersion.getString("image_dir"));
        }
        else {
            cacheDir = context.getCacheDir();
        }
        LogUtil.logDebug("FileCache", "mcacheDir: " + cacheDir.getAbsolutePath());
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns a path only and never creates the file. A null or empty URL hashes to null, which
     * becomes a file literally named "null".
     */
    public File getFile(String periodOfValidity, String url) {
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = getDirectory(periodOfValidity);
        String md5 = Md5Util.md5(url);
        return new File(file, "" + md5);
    }

    /**
     * A value that starts with a four-digit year whose first digit is not 0, then a one- or
     * two-digit month and day, keeps only the part before its first space. A match without a space
     * is kept whole. Null or any other text becomes "tmp".
     */
    private String normalizeDirName(String periodOfValidity) {
        if(periodOfValidity == null) {
            periodOfValidity = "tmp";
        }
        else {
            Pattern pattern = Pattern.compile("[1-9][0-9]{3}-[0-9]{1,2}-[0-9]{1,2}[\\s\\S]*");
            Matcher matcher = pattern.matcher(periodOfValidity);

            if(matcher.matches()) {
                int position = periodOfValidity.indexOf(" ");
                if(position != -1) {
                    periodOfValidity = periodOfValidity.substring(0, periodOfValidity.indexOf(" "));
                }
            }
            else {
                periodOfValidity = "tmp";
            }
        }
        return periodOfValidity;
    }
    
    protected File getDirectory(String periodOfValidity) {
    	periodOfValidity = normalizeDirName(periodOfValidity);
    	String mstr= new StringBuilder(cacheDir.getPath()).append("/").append(periodOfValidity).toString();
    	File file = new File(mstr);
        if(!file.exists()) {
            file.mkdirs();
        }
    	return file;
    }
}
