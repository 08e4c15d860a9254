/*
 * Shows a static about screen. onCreateView inflates the layout, hides the toolbar extras and sets
 * the toolbar title through the shared visibility manager, applies the same font to four text
 * blocks, and registers the fragment as the click listener of twelve link views. onClick maps the
 * id of the clicked view to a fixed web address. goToBrowser opens that address with an
 * ACTION_VIEW intent only when the connectivity check passes, and otherwise shows a toast.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private TextView titleAbout, firstTextBody, secondTextBody, fourthTextBody, link1, link2, link3, link4, link5, link6, link7, link8, link9, link10, link11, link12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container,false);
        // Kept in a field because goToBrowser needs it later for the connectivity check and the
        // toast, so links only work once onCreateView has run.
        context = container.getContext();

        /** Seteando visibilidad de elementos del toolbar */
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarString((getResources().getString(R.string.about_title_header)), context);
        MenuComponentsVisibilityManager.setTitleToolbarVisible();
        MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);
        MenuComponentsVisibilityManager.setGasValueMessageGone();
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();

        // The title and three body blocks use the same font from GeneralHelper; the link views
        // keep the font set in the layout.
        titleAbout = (TextView) view.findViewById(R.id.title_about);
        titleAbout.setTypeface(GeneralHelper.getOpenSansRegular());
        firstTextBody = (TextView) view.findViewById(R.id.first_text_body);
        firstTextBody.setTypeface(GeneralHelper.getOpenSansRegular());
        secondTextBody = (TextView) view.findViewById(R.id.second_text_body);
        secondTextBody.setTypeface(GeneralHelper.getOpenSansRegular());
        fourthTextBody = (TextView) view.findViewById(R.id.fourth_text_body);
        fourthTextBody.setTypeface(GeneralHelper.getOpenSansRegular());

        // All twelve links share this fragment as their listener, and onClick tells them apart by
        // view id.
        link1 = (TextView) view.findViewById(R.id.about_link_1);
        link1.setOnClickListener(this);
        link2 = (TextView) view.findViewById(R.id.about_link_2);
        link2.setOnClickListener(this);
        link3 = (TextView) view.findViewById(R.id.about_link_3);
        link3.setOnClickListener(this);
        link4 = (TextView) view.findViewById(R.id.about_link_4);
        link4.setOnClickListener(this);
        link5 = (TextView) view.findViewById(R.id.about_link_5);
        link5.setOnClickListener(this);
        link6 = (TextView) view.findViewById(R.id.about_link_6);
        link6.setOnClickListener(this);
        link7 = (TextView) view.findViewById(R.id.about_link_7);
        link7.setOnClickListener(this);
        link8 = (TextView) view.findViewById(R.id.about_link_8);
        link8.setOnClickListener(this);
        link9 = (TextView) view.findViewById(R.id.about_link_9);
        link9.setOnClickListener(this);
        link10 = (TextView) view.findViewById(R.id.about_link_10);
        link10.setOnClickListener(this);
        link11 = (TextView) view.findViewById(R.id.about_link_11);
        link11.setOnClickListener(this);
        link12 = (TextView) view.findViewById(R.id.about_link_12);
        link12.setOnClickListener(this);

        return view;
    }

    /**
     * Opens the given address in whatever app handles a view intent for it.
     */
    private void goToBrowser (String urlString) {
        // The connectivity check runs before the intent is built, so offline a link only shows a
        // long toast and nothing is started.
        if (GeneralHelper.connectionTest(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse takes the string as it is, so addresses containing spaces or accented
            // letters must already be percent-encoded, as the document links below are.
            intent.setData(Uri.parse(urlString));
            startActivity(intent);
        } else {
            Toast.makeText(context, "Solo disponible con conectividad activada", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The view ids come from the generated resource class, and each case passes one fixed
        // address to goToBrowser.
        switch (view.getId()) {
            case R.id.about_link_1:
                // Links 1 to 4 and link 11 open documents, while links 5 to 10 and 12 open sites.
                goToBrowser("http://www.bencinaenlinea.cl/web2/archivos/RE_CNE_N60_Sistema_de_Precios_en_Linea_DO.pdf");
                break;
            case R.id.about_link_2:
                goToBrowser("http://www.bencinaenlinea.cl/web2/archivos/Informacion_sobre_el_Sistema_de_Informacion_en_l%C3%ADnea_de_Precios_de_Combustibles.pdf");
                break;
            case R.id.about_link_3:
                goToBrowser("http://gasenlinea.gob.cl/RESOLUCION%20461%20CNE%20SISTEMA%20DE%20GAS%20EN%20LINEA.pdf");
                break;
            case R.id.about_link_4:
                goToBrowser("http://gasenlinea.gob.cl/MANUAL%20DE%20OPERACI%C3%93N%20Y%20USO%20DEL%20SISTEMA%20DE%20INFORMACI%C3%93N%20EN%20L%C3%8DNEA%20DE%20PREC.pdf");
                break;
            case R.id.about_link_5:
                goToBrowser("http://www.energia.gob.cl/");
                break;
            case R.id.about_link_6:
                goToBrowser("http://www.cne.cl/es/");
                break;
            case R.id.about_link_7:
                goToBrowser("http://energiaabierta.cne.cl/");
                break;
            case R.id.about_link_8:
                goToBrowser("http://gasenlinea.gob.cl/");
                break;
            case R.id.about_link_9:
                goToBrowser("http://www.bencinaenlinea.cl/");
                break;
            case R.id.about_link_10:
                goToBrowser("http://www.calordelbueno.cl/");
                break;
            case R.id.about_link_11:
                goToBrowser("http://dataset.cne.cl/Energia_Abierta/Estudios/Minerg/1408_Guia_buen_uso_de_la_lena.pdf");
                break;
            case R.id.about_link_12:
                goToBrowser("http://appcalefaccionenlinea.cne.cl/");
                break;
            // Ids outside the twelve links are ignored.
            default:
                break;
        }

    }
}
