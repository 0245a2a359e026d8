/*
 * Keeps one process-wide set of saved tractor brands and models, taken from file or document
 * names, and hands them to spinners as sorted lists led by a blank entry. Each loader clears both
 * sets before refilling them, so the lists reflect only the latest load.
 */
package com.brasano.agpressurecalculator.results;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class TractorLibrary {
    private static TractorLibrary instance;

    String[] savedFileNames = new String[0];
    public File[] savedFiles = new File[0];
    public DocumentFile[] documentFiles = new DocumentFile[0];
    public Map<String, String> importedData = new HashMap<>();
    private SortedSet<String> brands = new TreeSet<>();
    private SortedSet<String> models = new TreeSet<>();

    private TractorLibrary() {}

    /**
     * Created lazily on the first call and shared afterwards, so loaded names persist between
     * forms.
     */
    public static TractorLibrary getInstance() {
        if (TractorLibrary.instance == null) {
            TractorLibrary.instance = new TractorLibrary();
        }
        return TractorLibrary.instance;
    }

    public void importFrom(Context context, Uri dataDir) {
        brands.clear();
        models.clear();
        importedData = StorageUtils.listDocumentIds(context, dataDir, ".xml");
        if (importedData != null && importedData.size() > 0) {
            for (String s : importedData.keySet()) {
                // Names are split at no more than the first two underscores: ' Brand_M5_42.xml '
                // trims to 'Brand_M5_42.xml', giving brand 'Brand' and model 'M5'. A name with no
                // underscore has one part and adds nothing.
                final String[] fileDetails = s.trim().split("_", 3);
                if (fileDetails.length > 1) {
                    brands.add(fileDetails[0]);
                    models.add(fileDetails[1]);
                }
            }
        }
    }
    public void loadFromStorage() {
        brands.clear();
        models.clear();
        // Both calls scan the same fixed directory for .xml entries, and only the names feed the
        // sets.
        savedFileNames = StorageUtils.listFileNames("/MichelinAGPC/MyTractor", ".xml");
        savedFiles = StorageUtils.listFilesWithSuffix("/MichelinAGPC/MyTractor", ".xml");
        if (savedFileNames != null) {
            for (String s : savedFileNames) {
                final String[] fileDetails = s.trim().split("_", 3);
                if (fileDetails.length > 1) {
                    brands.add(fileDetails[0]);
                    models.add(fileDetails[1]);
                }
            }
        }
    }

    public List<String> getBrandOptions() {
        List<String> brandSpinnerItems = new ArrayList<>(brands);
        // A TreeSet sorts an empty name first, so this check adds a blank entry only when none
        // exists: {'B','A'} becomes ['', 'A', 'B'].
        if (brandSpinnerItems.size() == 0 || !brandSpinnerItems.get(0).equals("")) {
            brandSpinnerItems.add(0, "");
        }
        return brandSpinnerItems;
    }
    public List<String> getModelOptions() {
        // Models follow the same blank-first rule.
        List<String> modelSpinnerItems = new ArrayList<>(models);
        if (modelSpinnerItems.size() == 0 || !modelSpinnerItems.get(0).equals("")) {
            modelSpinnerItems.add(0, "");
        }
        return modelSpinnerItems;
    }
}
