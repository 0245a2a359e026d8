package com.brasano.agpressurecalculator.mytractor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.BaseActivity;
import com.brasano.agpressurecalculator.InfoDialogBuilder;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.results.TractorLibrary;
import com.brasano.agpressurecalculator.utils.DirectoryPrefs;
import com.brasano.agpressurecalculator.utils.PermissionUtils;
import com.brasano.agpressurecalculator.utils.StorageUtils;
import com.brasano.agpressurecalculator.xml.TractorXmlReader;

/**
 * Same browser as MyTractorActivity, but tractors are read from a folder picked through the
 * Storage Access Framework and addressed by document Uri instead of File.
 */
public class MyTractorActivity2

        extends BaseActivity

        implements androidx.appcompat.widget.SearchView.OnQueryTextListener {

    /**
     * Tree Uri of the chosen folder, kept in preferences under "save_dir_uri". It is also given to
     * the adapter and used as the root when looking up images.
     */
    private Uri saveDirUri;

    SearchView searchView;

    ListView fileList;

    DocumentBrowserAdapter adapter;

    private AlertDialog deleteDialog;

    /** Set once the picker has opened by itself, so a cancelled pick does not reopen it. */
    private boolean pickerOpened = false;

    static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE

    };

    private void loadFromUri(Uri uri) {
        TractorLibrary tractorLibrary = TractorLibrary.getInstance();
        tractorLibrary.importFrom(this, uri);

        // inicializar campo de búsqueda
        searchView.setOnQueryTextListener(this);

        // Crear el adaptador con la colección importada
        if (tractorLibrary.documentFiles != null) {
            // Rebuilt on each load, so deleted entries come back from the folder contents.
            adapter = new DocumentBrowserAdapter(this, saveDirUri, tractorLibrary.importedData);
            fileList.setAdapter(adapter);
            // Reapplies text typed before the adapter existed.
            adapter.getFilter().filter(searchView.getQuery().toString());
        }
    }

    private void loadSavedDirectory() {
        // The key must match the one written in onActivityResult.
        saveDirUri = DirectoryPrefs.getSavedDirectoryUri(this, "save_dir_uri");
        if(PermissionUtils.hasPersistedUriPermission(this, saveDirUri)) {
            // Only a folder whose permission has persisted is loaded. Otherwise the picker opens
            // once with code 2102, and its answer arrives in onActivityResult; after that the
            // folder button opens it.
            loadFromUri(saveDirUri);
        } else if (!pickerOpened) {
            pickerOpened = true;
            // Pedir la carpeta mediante el Storage Access Framework
            PermissionUtils.openPrimaryStorageFolder(this, "/ExampleAGPC/MyTractor", 2102 );
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return true; // manejado
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return true;
    }

    /** Manejar el resultado del Storage Access Framework (guardar URI concedida por el usuario). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2102 is shared by both picker calls. A cancelled pick or a missing result leaves
        // the saved folder unchanged.
        if (requestCode == 2102
                && resultCode == RESULT_OK
                && data != null) {

            Uri treeUri = data.getData();
            if (treeUri != null) {
                // The Uri is stored on every SDK level. Below Q no persistable grant is taken and
                // nothing is loaded from here.
                DirectoryPrefs.saveDirectoryUri(this, "save_dir_uri", treeUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Both read and write grants are made persistable, so access to the folder
                    // survives process restarts.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    // cargar desde la nueva uri
                    loadSavedDirectory();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytractor2);

        fileList = findViewById(R.id.lvMyTractorBrowser);
        searchView = findViewById(R.id.searchView);

        fileList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MyTractorActivity2.this, MyTractorViewerActivity2.class);
            // Below Q the viewer starts without the document extra. The Uri is passed as a String,
            // not as a Uri.
            if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri file = adapter.getDocumentUri(position);
                intent.putExtra(getString(R.string.mytractor_browser_selected_file_key), file.toString());
            }
            startActivity(intent);
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //Inflar el menú
        getMenuInflater().inflate(R.menu.mytractor, menu);
        return true;
    }

    public void onDeleteFile(final View view){
        // The tag must be an Integer row position, or the cast throws.
        final int position = (int)view.getTag();
        // Resolved once when the dialog opens. The confirm handler later reuses this same
        // position.
        final DocumentFile document = adapter.getDocumentFile(position);

        //Crear el diálogo de advertencia con el mensaje personalizado
        InfoDialogBuilder deleteDialogBuilder = new InfoDialogBuilder(this,
                R.string.file_delete_title,
                R.string.file_delete_message);
        String message = getString(R.string.file_delete_message, document.getName());
        deleteDialogBuilder.setInfoText(message);
        deleteDialogBuilder.showCancelButton();

        //Crear el diálogo ANTES de asignar listeners
        deleteDialog = deleteDialogBuilder.create();

        //Asignar listener de confirmación
        deleteDialogBuilder.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();

                if (document != null) {
                    // The image path is taken from the XML before the delete() call below, and it is
                    // used only when that call returns true.
                    String imageFile = TractorXmlReader.getImageUrl(getApplicationContext(), document);
                    if (document.delete()) {
                        //Eliminar la imagen del tractor si tiene
                        DocumentFile imageAsFile = imageFile == null ? null : StorageUtils.findDocumentByPath(context, saveDirUri, "img", imageFile);
                        if (imageAsFile != null) {
                            imageAsFile.delete();
                        }

                        // Quitar el archivo de la lista filtrada y de la lista completa
                        if (adapter.displayNames != null && adapter.allNames != null) {
                            // Position indexes displayNames, and the same name is then found in
                            // allNames by equals. For example, filtered [b, d] and all [a, b, c,
                            // d] with position 0 removes b at index 1.
                            String removedName = adapter.displayNames.get(position);
                            int indexOf = adapter.allNames.indexOf(removedName);
                            adapter.displayNames.remove(position);
                            adapter.allNames.remove(indexOf);
                            adapter.notifyDataSetChanged();
                        }

                        // Actualizar vista
                        adapter.notifyDataSetChanged();

                        //Notificar éxito
                        Toast toast = Toast.makeText(context, R.string.file_deleted, Toast.LENGTH_SHORT);
                        toast.show();

                        //Ocultar teclado si quedó activo
                        searchView.clearFocus();

                    }
                }
                //Cerrar el diálogo
                deleteDialog.dismiss();
            }
        });

        //Asignar listener de cancelación
        deleteDialogBuilder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cerrar el diálogo
                deleteDialog.dismiss();
            }
        });

        //Permitir cerrar tocando fuera y mostrar
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_mypark:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }
    @Override
    public void onPause(){
        //Remover listener de búsqueda
        searchView.setOnQueryTextListener(null);
        //Cerrar y liberar el diálogo
        if (deleteDialog != null) {
            // Dismissing here keeps the dialog window from outliving the activity.
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 2101:
                if(!PermissionUtils.isAnyPermissionMissing(this, storagePermissions)){
                    // Reads the stored Uri again instead of using saveDirUri.
                    Uri savedUri = DirectoryPrefs.getSavedDirectoryUri(this, "save_dir_uri");
                    loadFromUri(savedUri);
                }
                break;
            default:
                break;
        }

    }
    @Override
    public void onResume() {
        // Runs on every resume, including the return from the folder picker, which opens by
        // itself only once.
        super.onResume();
        // Cargar la carpeta guardada o abrir el selector
        loadSavedDirectory();
    }

    /**
     * Takes a View so the method can be bound as an onClick handler from the layout.
     */
    public void onSelectDir(View view){
        if(saveDirUri != null){
            // With a saved folder, the picker opens at it only on Q and later. Below Q nothing
            // happens.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionUtils.openDocumentTree(this, saveDirUri, 2102);
            }
        } else {
            PermissionUtils.openPrimaryStorageFolder(this, "/ExampleAGPC/MyTractor", 2102 );
        }
    }
}
