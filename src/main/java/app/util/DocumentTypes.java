/*
 * Decides whether a file extension is one the app accepts as a document, using a fixed lowercase
 * list that is filled once when the class loads. It also checks whether one office app package is
 * installed at a minimum version code. The per-family extension arrays are kept separate from that
 * list.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import app.log.Logger;

public class DocumentTypes {
    /**
     * Must stay above the static block: static initializers run in source order, and moving the
     * list below the block would leave it null when initSupportedExtensions runs.
     */
    private final static List<String> supportedExtensions = new ArrayList<>();

    static {
        initSupportedExtensions();
    }

    /**
     * Extensions grouped by document family; isSupportedExtension does not read these arrays, so
     * editing a group does not change what is accepted.
     */
    private final static String[] wpsExtensions = new String[]{"wps", "wpt", "doc", "dot", "wpss"};
    private final static String[] wordExtensions = new String[]{"docx", "dotx", "docm", "dotm"};

    private final static String[] etExtensions = new String[]{"et", "ett", "xls", "xlt", "csv", "ets"};
    private final static String[] excelExtensions = new String[]{"xlsx", "xltx", "xlsm", "xltm"};

    private final static String[] dpsExtensions = new String[]{"dps", "dpt", "ppt", "pot", "pps", "dpss"};
    private final static String[] pptExtensions = new String[]{"pptx", "potx", "ppsx"};

    private final static String[] pdfExtensions = new String[]{"pdf"};

    private final static String[] textExtensions = new String[]{"txt", "log"};
    private final static String[] htmlExtensions = new String[]{"htm", "html", "mht", "enml"};
    private final static String[] rtfExtensions = new String[]{"rtf"};


    /**
     * Entries are lowercase with no leading dot, and they include source-code and markup
     * extensions beyond the families above, such as xml, java and bat.
     */
    private static void initSupportedExtensions() {
        supportedExtensions.add("doc");
        supportedExtensions.add("docx");
        supportedExtensions.add("txt");
        supportedExtensions.add("wps");
        supportedExtensions.add("wpss");
        supportedExtensions.add("wpt");
        supportedExtensions.add("dot");
        supportedExtensions.add("dotx");
        supportedExtensions.add("docm");
        supportedExtensions.add("dotm");
        supportedExtensions.add("rtf");
        supportedExtensions.add("ppt");
        supportedExtensions.add("pptx");
        supportedExtensions.add("dps");
        supportedExtensions.add("dpss");
        supportedExtensions.add("pot");
        supportedExtensions.add("pps");
        supportedExtensions.add("potx");
        supportedExtensions.add("ppsx");
        supportedExtensions.add("dpt");
        supportedExtensions.add("pptm");
        supportedExtensions.add("potm");
        supportedExtensions.add("ppsm");
        supportedExtensions.add("xls");
        supportedExtensions.add("xlsx");
        supportedExtensions.add("xlsm");
        supportedExtensions.add("csv");
        supportedExtensions.add("et");
        supportedExtensions.add("ett");
        supportedExtensions.add("xlt");
        supportedExtensions.add("xltx");
        supportedExtensions.add("xltm");
        supportedExtensions.add("html");
        supportedExtensions.add("htm");
        supportedExtensions.add("xlsb");
        supportedExtensions.add("mht");
        supportedExtensions.add("enml");
        supportedExtensions.add("xml");
        supportedExtensions.add("etc");
        supportedExtensions.add("pdf");
        supportedExtensions.add("log");
        supportedExtensions.add("c");
        supportedExtensions.add("cpp");
        supportedExtensions.add("h");
        supportedExtensions.add("java");
        supportedExtensions.add("asp");
        supportedExtensions.add("bat");
        supportedExtensions.add("mhtml");
    }


    public static boolean isSupportedExtension(String ext) {
        // Null or empty input is rejected before lowercasing.
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        // Matching ignores case: "DOCX" becomes "docx" and is accepted, while ".pdf" with its dot
        // is not.
        return supportedExtensions.contains(ext.toLowerCase());
    }

    public static boolean isWpsInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("cn.wps.moffice_eng", 0);
            if (packageInfo != null) {
                // A package that is installed but below version code 510 counts as not installed.
                return packageInfo.versionCode >= 510;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package lands here, and the method returns false.
            Logger.info("WpsSupportUtil", "isWPSSupport error: " + e.getMessage());
        }
        return false;
    }

}
