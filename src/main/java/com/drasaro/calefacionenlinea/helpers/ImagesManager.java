package com.drasaro.calefacionenlinea.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.drasaro.calefacionenlinea.fragments.ReportFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagesManager {

    //General constants
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_PICTURE = 2;

    // Initializing global variables.
    private File temporalImageFromCamera;
    private ReportFragment reportFragment;

    //Get the URI of the photo intent.
    private Uri getOutputMediaFileUri() {
        // Uri.fromFile throws if getOutputMediaFile returns null after mkdirs fails.
        return Uri.fromFile(getOutputMediaFile());
    }

    //Create a new file in a temporal directory to save the photo.
    private File getOutputMediaFile() {

        // This directory is only created as a precondition; the photo itself goes to the
        // TemporalImage folder built below.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // File to access the photo in the TemporalImage folder of the external storage.
        String temporalImagePath = Environment.getExternalStorageDirectory() + File.separator + "TemporalImage" + File.separator + "temporal" + ".jpg";
        // The path is fixed, so every capture overwrites the same temporal.jpg.
        temporalImageFromCamera = new File(temporalImagePath);
        // The camera cannot create the folder, so it is made here.
        temporalImageFromCamera.getParentFile().mkdirs();
        Log.e("temporalImageCamera", ":" + temporalImageFromCamera.toString());

        // Return the media file
        return temporalImageFromCamera;
    }

    // This method opens the camera to take a picture.
    public void takePictureIntent(Context receivedContext){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ((Activity) receivedContext).startActivityForResult(takePictureIntent, TAKE_PICTURE);
    }

    //Extra method to take a picture saved to a temporal file.
    public void takePictureIntent2(Context receivedContext){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Opening the intent taking photo and specify the file path so that the photo is saved to a location accessible by other programs.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri());
        ((Activity) receivedContext).startActivityForResult(takePictureIntent, TAKE_PICTURE);
    }

    //Method to encode in BASE64 the photo taken and return it in string format.
    public String sendTookImage(){
        Bitmap bm;
        String encodedImageString;
        try{
            BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
            // Requires takePictureIntent2 to have run first; otherwise temporalImageFromCamera is
            // null and the NullPointerException is caught below.
            bm = BitmapFactory.decodeFile(temporalImageFromCamera.toString(), bitMapOptions);
            // The temporary folder is deleted right after decoding, so the photo can be sent only
            // once per capture.
            deleteFolderAndFiles(new File(Environment.getExternalStorageDirectory() + File.separator + "TemporalImage"));
            encodedImageString = encodeToBase64(bm, Bitmap.CompressFormat.JPEG, 100);
        } catch (OutOfMemoryError | NullPointerException e){
            // Callers get this sentinel string instead of Base64 when decoding runs out of memory
            // or no file was set.
            encodedImageString = "errorEncodingImage";
            e.getMessage();
        }

        return encodedImageString;
    }

    //Method to receive the just taken image and return it in string format.
    public String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // JPEG quality 100 keeps maximum quality, producing the largest payload.
        image.compress(compressFormat, quality, byteArrayOS);

        // Base64.DEFAULT inserts line breaks every 76 characters.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    //Method to send selected picture directly from gallery or another source.
    public String sendSelectedImage(Intent data, Context receivedContext) {
        Uri selectedImage = data.getData();
        InputStream imageStream;
        try {
            imageStream = receivedContext.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageStream = null;
        }
        // If the stream could not be opened, decodeStream yields null and encodeToBase64 throws
        // NullPointerException.
        final Bitmap selectedImageBitmap = BitmapFactory.decodeStream(imageStream);
        try {
            if (imageStream != null) imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodeToBase64(selectedImageBitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    //Method to choose an image directly from gallery.
    private void chooseImageIntent(Context receivedContext) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        ((Activity) receivedContext).startActivityForResult(photoPickerIntent, SELECT_PICTURE);
    }

    //This method to create a dialog that ask if you want to select picture from gallery or photo from camera.
    public void showPhotoDialog(Context receivedContext){
        // This new fragment instance is stored but not used by the dialog.
        reportFragment = new  ReportFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(receivedContext);
        builder.setMessage("Seleccione una imagen");
        builder.setCancelable(true);
        builder.setPositiveButton("Tomar foto",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the thumbnail-only capture path, without EXTRA_OUTPUT.
                        takePictureIntent(receivedContext);

                    }
                });

        builder.setNegativeButton("Ir a galería",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        chooseImageIntent(receivedContext);

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void deleteFolderAndFiles(File fileOrDirectory) {
        // listFiles can return null on an I/O error, which would throw here.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFolderAndFiles(child);

        // Children are removed first because File.delete fails on a non-empty directory.
        fileOrDirectory.delete();
    }
}
