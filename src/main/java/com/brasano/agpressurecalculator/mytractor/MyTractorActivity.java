package com.brasano.agpressurecalculator.mytractor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.brasano.agpressurecalculator.BaseActivity;
import com.brasano.agpressurecalculator.InfoDialogBuilder;
import com.brasano.agpressurecalculator.R;
import com.brasano.agpressurecalculator.results.TractorLibrary;
import com.brasano.agpressurecalculator.utils.PermissionUtils;
import com.brasano.agpressurecalculator.xml.TractorXmlReader;

import java.io.File;

/**
 * Activity de visualización y búsqueda de ficheros de tractores (My Tractor).
 *
 * Esta clase se encargó de:
 *
 * - Solicitar permisos de almacenamiento.
 * - Cargar la colección de tractores guardados.
 * - Mostrar un listado filtrable de archivos.
 * - Permitir abrir un tractor en detalle.
 * - Eliminar tractores previa confirmación del usuario.
 *
 * Se apoyó en {@link SearchView} para búsqueda textual y en un
 * {@link FileBrowserAdapter} para mostrar los archivos.
 */
public class MyTractorActivity
        extends BaseActivity
        implements  androidx.appcompat.widget.SearchView.OnQueryTextListener {

    /** Referencia al control SearchView utilizado para búsqueda por texto. */
    SearchView searchView;

    /** Vista ListView encargada de mostrar la lista de ficheros disponibles. */
    ListView fileList;

    /** Adaptador que almacena y entrega la lista filtrada de tractores. */
    FileBrowserAdapter adapter;

    /** Diálogo de confirmación utilizado al eliminar un tractor. */
    private AlertDialog deleteDialog;

    /** Lista de permisos necesarios para acceder al almacenamiento. */
    static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE

    };



    /**
     * Cargar la lista de tractores desde el almacenamiento.
     *
     * Obtuvo una instancia de TractorLibrary, invocó su lectura
     * y actualizó la lista mostrada.
     */
    private void loadFiles(){
        // TractorLibrary is a single shared instance. The list is reloaded from storage on every
        // call, and this runs on each resume once permission is granted.
        TractorLibrary tractorLibrary = TractorLibrary.getInstance();
        tractorLibrary.loadFromStorage();

        //inicializar campo de búsqueda
        searchView.setOnQueryTextListener(this);

        //Si se encuentra algún archivo se inicializa el adaptador
        if (tractorLibrary.savedFiles != null) {
            // A new adapter is built on each load. The list is rebuilt from storage, not kept from
            // the previous adapter.
            adapter = new FileBrowserAdapter(this, tractorLibrary.savedFiles);
            fileList.setAdapter(adapter);
            // Reapplies whatever text the search field already holds. Queries typed while no
            // adapter existed were dropped in onQueryTextChange, so this restores the filter.
            adapter.getFilter().filter(searchView.getQuery().toString());
        }
    }

    /**
     * Devuelve true si no falta ningún permiso de almacenamiento.
     */
    private boolean hasStoragePermission(){
        // Every entry in storagePermissions must be granted. One missing permission is enough to
        // make this return false.
        return !PermissionUtils.isAnyPermissionMissing(this, storagePermissions);
    }

    /**
     * Filtrar la lista con el texto de búsqueda.
     *
     * @param query Texto introducido por el usuario.
     * @return true si el evento fue manejado.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // The adapter is null until loadFiles has found saved files, so earlier queries are
        // ignored here.
        if(adapter != null) {
            adapter.getFilter().filter(query);
        }
        return true;
    }

    /**
     * Quitar el foco del campo de búsqueda.
     *
     * @return true si el evento fue manejado.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytractor);

        fileList = findViewById(R.id.lvMyTractorBrowser);
        searchView = findViewById(R.id.searchView);

        // A click before the adapter exists still starts the viewer, but without the file extra.
        fileList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MyTractorActivity.this, MyTractorViewerActivity.class);
            if(adapter != null) {
               // Position indexes the adapter's current filtered items, so the lookup goes through
               // the adapter and not through savedFiles.
               File file = (File) adapter.getItem(position);
               // The File travels as a Serializable extra. MyTractorViewerActivity reads it back
               // with getSerializable under this same key.
               intent.putExtra(getString(R.string.mytractor_browser_selected_file_key), file);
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
        // The row view's tag must hold an Integer position. A null tag or any other type makes
        // this cast throw.
        final int position = (int)view.getTag();
        final File selectedFile = (File)adapter.getItem(position);

        //Crear el diálogo de advertencia con el mensaje personalizado
        InfoDialogBuilder deleteDialogBuilder = new InfoDialogBuilder(this,
                R.string.file_delete_title,
                R.string.file_delete_message);
        // Replaces the builder's message with one formatted with the file name.
        String message = getString(R.string.file_delete_message, selectedFile.getName());
        deleteDialogBuilder.setInfoText(message);
        deleteDialogBuilder.showCancelButton();

        //Crear el diálogo ANTES de asignar listeners
        deleteDialog = deleteDialogBuilder.create();

        //Asignar listener de confirmación
        deleteDialogBuilder.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();

                // The image path is read from the XML before the file is deleted, since it cannot
                // be parsed afterwards.
                String imageFile = "";
                if(selectedFile != null) {
                    imageFile = TractorXmlReader.getImageUrl(selectedFile);
                }

                //Eliminar el archivo del tractor
                if(selectedFile != null && selectedFile.delete()) {
                    //Eliminar la imagen del tractor si tiene
                    if (imageFile != null && imageFile.length() != 0) {
                        // The image is removed only after the tractor file itself was deleted. Its
                        // own delete result is ignored.
                        File imageAsFile = new File(imageFile);
                        imageAsFile.delete();
                    }

                    //Quitar el archivo de la lista filtrada y de la lista completa
                    if (adapter.files != null && adapter.originalFiles != null) {
                        // Position refers to files, and the same File is then found in
                        // originalFiles by equals. For example, with filtered [B, D], all [A, B, C, D]
                        // and position 1, D is removed at index 3.
                        File removedFile = adapter.files.get(position);
                        int indexOf = adapter.originalFiles.indexOf(removedFile);
                        adapter.files.remove(position);
                        adapter.originalFiles.remove(indexOf);
                        adapter.notifyDataSetChanged();
                    }

                    //Actualizar vista
                    adapter.notifyDataSetChanged();

                    //Notificar éxito
                    Toast toast = Toast.makeText(context, R.string.file_deleted, Toast.LENGTH_SHORT);
                    toast.show();

                    //Ocultar teclado si quedó activo
                    searchView.clearFocus();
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
            // This id is consumed with no action. Every other id goes to the superclass.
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
            // Dismissing here keeps the dialog window from outliving the activity. Setting the
            // field to null makes the next delete build a fresh dialog.
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // This value must match the request code passed in onResume.
            case 2101:
                if(hasStoragePermission()){
                    loadFiles();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //Verificar permisos de almacenamiento
        if (!hasStoragePermission()) {
            // The snackbar is anchored to searchView. Loading waits for onRequestPermissionsResult
            // with code 2101.
            PermissionUtils.requestPermissionsWithSnackbar(
                    this,
                    storagePermissions,
                    2101,
                    searchView,
                    getString(R.string.permission_request_retry),
                    getString(R.string.permission_request_settings)
            );
        } else {
            // Runs on every resume, so the list is refreshed after returning from the viewer.
            loadFiles();
        }
    }
}
