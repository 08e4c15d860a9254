/*
 * Lets the user report a corrected price for the kerosene or gas distributor last viewed. Before
 * the view is built, the host calls setValues with that distributor and setParent with the
 * activity. setValues copies name, address, price, id, unit and labels into fields that
 * onCreateView then displays. Tapping send checks connectivity and that the typed price differs
 * from the shown one. sendReport then takes the image string held by the parent activity and
 * starts a ReportSender. Camera or gallery selection runs through ImageChooserManager, with this
 * fragment as its listener.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.ReportSender;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

public class ReportFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ImageChooserListener{


    /*Labels*/
    private TextView distributorName;
    private TextView distributorAddress;
    private TextView originalPrice;
    private TextView originalPriceText;
    private TextView correctPriceText;


    /*EditText*/
    private EditText correctPrice;

    /*Layouts*/
    private LinearLayout editButton;
    private LinearLayout sendReportButton;

    /*Variables*/
    private int amount=0;

    private String distributorNameInput;
    private String distributorAddressInput;
    /**
     * Shown price as decimal text built from an int. onClick parses it back to compare with the
     * typed value. If it is still null, Integer.parseInt throws NumberFormatException, and that
     * branch shows a prompt.
     */
    private String currentPriceInput;
    private String originalPriceString;
    private String unit;
    private String selectedType;
    private String lastUpdate;
    private String reportedPrice;
    /**
     * Id of the reported distributor; sendReport passes it to ReportSender.execute as the second
     * argument, after the report id.
     */
    private String currentId;
    private String correctPriceString;

    /*Models*/
    private Kerosene currentKerosene;
    /**
     * A new ReportSender is created for each send and is given this fragment.
     */
    private ReportSender reportSender;

    /*Utils*/
    private Context context;
    private View view;
    /**
     * Created in sendReport and dismissed either there on early failure or in sendReportMessages.
     * sendReportMessages dereferences it, so it must not run before sendReport.
     */
    private ProgressDialog progressDialog;
    private ChosenImage localChosenImage;
    private ChosenFile chosenFile;
    /**
     * Rebuilt on each camera or gallery choice; chooserType records which request it was made for.
     */
    private ImageChooserManager imageChooserManager;
    private int chooserType;

    /*Parent activity*/
    private MainActivity parent;


    public ReportFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so the fragment needs a non-null parent view
        // group.
        context = container.getContext();
        // Toolbar state is shared across screens. Everything is hidden first, then the title and
        // camera button are shown, so nothing left over from the previous screen stays visible.
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarVisible();
        MenuComponentsVisibilityManager.setTitleToolbarString("Reportar precio", context);
        MenuComponentsVisibilityManager.setCameraButtonVisible();
        MenuComponentsVisibilityManager.setGasValueMessageGone();
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();

        view = inflater.inflate(R.layout.fragment_report, container, false);

        distributorName = (TextView)view.findViewById(R.id.distributor_name);
        // setValues must run before this point. Otherwise these labels are empty and the price
        // label reads "$null".
        distributorName.setText(distributorNameInput);
        distributorName.setTypeface(GeneralHelper.getOpenSansSemiBold());

        distributorAddress = (TextView)view.findViewById(R.id.distributor_address);
        distributorAddress.setText(distributorAddressInput);
        distributorAddress.setTypeface(GeneralHelper.getOpenSansSemiBold());

        editButton = (LinearLayout)view.findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);

        sendReportButton = (LinearLayout)view.findViewById(R.id.send_report_button);
        sendReportButton.setOnClickListener(this);

        originalPrice = (TextView)view.findViewById(R.id.original_price);
        originalPrice.setText("$" + currentPriceInput);
        originalPrice.setTypeface(GeneralHelper.getOpenSansSemiBold());

        correctPrice = (EditText)view.findViewById(R.id.correct_price);
        // The price box answers both editor actions and taps. A tap goes through onClick to
        // editPrice, which raises the keyboard.
        correctPrice.setOnEditorActionListener(this);
        correctPrice.setOnClickListener(this);

        correctPriceText = (TextView)view.findViewById(R.id.correct_price_text);
        correctPriceText.setText(correctPriceString);

        originalPriceText = (TextView)view.findViewById(R.id.original_price_text);
        originalPriceText.setText(originalPriceString);

        return view;
    }

    /**
     * Closes the progress dialog opened by sendReport and shows the outcome. Only the exact,
     * case-sensitive response "OK" counts as success, and success also pops the back stack to
     * leave this screen. Any other string is reported as an error. The response must be non-null,
     * since equals is called on it.
     */
    public void sendReportMessages(String response){
        String message = "";
        if(response.equals("OK")){
            message = "Reporte de precio enviado correctamente";
            // getFragmentManager returns null once the fragment is detached, so the pop is skipped
            // if the answer arrives after the user has left.
            if(getFragmentManager() != null){
                getFragmentManager().popBackStack();
            }
        }else{
            message = "Ha ocurrido un error al enviar el reporte";
        }
        progressDialog.dismiss();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The positive button opens the camera and the negative button opens the gallery. Touches
     * outside do not close the dialog, but back still cancels it because it is cancelable.
     */
    public void pickOrTakePicture(final Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage("Conectividad y/o ubicación desactivada. Para una mejor experiencia active ambas.")
                .setCancelable(true)
                .setPositiveButton("Camara",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        takePicture();

                    }
                })
                .setNegativeButton("Galería",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        chooseImage();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Picks from the gallery, with this fragment as the result listener. Exceptions from choose
     * are only printed, so a failed launch leaves the screen unchanged and shows no message.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as chooseImage, but it requests a camera capture instead of a gallery pick.
     */
    private void takePicture() {
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);

        try {
            imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the progress dialog first, then checks the image string kept by the parent. The marker
     * "errorEncodingImage" and null each close the dialog and show a message. Any other value
     * starts a ReportSender.
     */
    private void sendReport(){
        progressDialog = ProgressDialog.show(context, "", "Enviando reporte. Espere por favor...", true);
        progressDialog.setCanceledOnTouchOutside(false);
        try{
            if(!"errorEncodingImage".equals(parent.getStringBitmapToSendReport())){
                if(parent.getStringBitmapToSendReport() == null){
                    Toast.makeText(context, "Debe adjuntar una imagen para enviar reporte", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else {
                    // Arguments in order: type, amount as text, unit, last update, typed price,
                    // shown price, image string. For example, kerosene sends amount "1" and unit
                    // "liter"; a 15 kg gas cylinder sends "15" and "kilogram".
                    reportSender = new ReportSender(selectedType, Integer.toString(amount), unit, lastUpdate, correctPrice.getText().toString(), currentPriceInput, parent.getStringBitmapToSendReport(), ReportFragment.this);
                    reportSender.execute(GeneralHelper.getMyIdReport(context), currentId);
                }
            }else{
                progressDialog.dismiss();
                Toast.makeText(context, "Ha ocurrido un error enviando su reporte, por favor inténtelo nuevamente", Toast.LENGTH_LONG).show();
            }
        }catch(NullPointerException e){
            e.getMessage();
            Toast.makeText(context, "Ha ocurrido un error enviando su reporte, por favor inténtelo nuevamente", Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Copies display and report fields from the last viewed item. A Kerosene is priced per liter
     * with amount 1; a GasStore is priced per cylinder, with amount set to its kilograms. Null or
     * any other type leaves every field unchanged. onCreateView reads these fields, so this must
     * be called first.
     */
    public void setValues(Object lastObjectAccessed) {
        if(lastObjectAccessed != null) {
            if(lastObjectAccessed instanceof Kerosene) {
                Kerosene kerosene = (Kerosene)lastObjectAccessed;
                distributorNameInput = kerosene.getDistributorName();
                // Example: street "Main", number 12 and comuna "Centro" give "Main 12, Centro".
                distributorAddressInput = kerosene.getAddressStreet() + " " + kerosene.getAddressNumber() +", " + kerosene.getComunaName();
                currentPriceInput = Integer.toString(kerosene.getPrice());
                amount = 1;
                unit = "liter";
                selectedType = "kerosene";
                lastUpdate = kerosene.getLastUpdateDate();
                this.currentId = kerosene.getId();
                this.originalPriceString =  "Valor por litro de kerosene mostrado en la aplicación";
                this.correctPriceString = "Valor corregido por litro de kerosene";

            }else if(lastObjectAccessed instanceof GasStore){
                GasStore gasDistributor = (GasStore)lastObjectAccessed;
                distributorNameInput = gasDistributor.getEnterpriseName();
                distributorAddressInput = gasDistributor.getAddress();
                currentPriceInput = Integer.toString(gasDistributor.getPrice());
                amount = gasDistributor.getKilogram();
                unit = "kilogram";
                selectedType = "gas";
                lastUpdate = gasDistributor.getValidityDate();
                this.currentId = gasDistributor.getGasStireId();
                // For a 15 kg cylinder, the label starts "Valor por 15 kg de gas" and is followed
                // by the gas type.
                this.originalPriceString =  "Valor por " + Integer.toString(amount) + " kg de gas " + gasDistributor.getGasType() + " publicado por el distribuidor";
                this.correctPriceString = "Indícanos el valor correcto aquí";
            }
        }
    }

    public void setParent(MainActivity parent) {
        this.parent = parent;
    }

    /**
     * The edit button and the price box both open the editor. Send requires a network and then
     * parses both prices as integers. Equal values are refused: shown 8500 and typed 8500 gives
     * the "cannot be equal" message. A blank or non-integer entry such as "8.5" throws
     * NumberFormatException and prompts for the observed price.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.edit_button:
            case R.id.correct_price:{
                editPrice();
                break;
            }case R.id.send_report_button:{
                if(GeneralHelper.connectionTest(context)){
                    try {
                        if(Integer.parseInt(currentPriceInput) != Integer.parseInt(correctPrice.getText().toString())){
                            sendReport();
                        }else{
                            Toast.makeText(context, "El precio original y nuevo no pueden ser iguales", Toast.LENGTH_LONG).show();
                        }
                    }catch(NumberFormatException e){
                        e.getMessage();
                        Toast.makeText(context, "Para enviar un reporte necesitas ingresar el valor correcto observado", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context, "Para enviar un reporte necesitas estar conectado a una red", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows the cursor, focuses the price box and asks for the soft keyboard. SHOW_IMPLICIT is a
     * soft request that the system may decline.
     */
    private void editPrice(){
        correctPrice.setCursorVisible(true);
        correctPrice.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(correctPrice, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * An Enter key event or the Done action stores the typed text in reportedPrice. Returning
     * false leaves the event unconsumed, so the default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)){
            correctPrice.setCursorVisible(true);
            reportedPrice = correctPrice.getText().toString();
            correctPrice.setCursorVisible(false);

        }
        return false;
    }

    /**
     * Stores the library's result for the picked or captured image.
     */
    @Override
    public void onImageChosen(ChosenImage image) {
        localChosenImage = image;
    }

    @Override
    public void onError(String reason) {

    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }
}
