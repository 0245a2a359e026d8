package com.brasano.agpressurecalculator;

import androidx.core.content.FileProvider;

/**
 * This is a simple app specific version of the FileProvider class.
 */
public class CustomFileProvider extends FileProvider {
    // we are keeping all the functionality here same as default FileProvider
}
