/*
 * Shows the details of one selected sales point (a Kerosene, GasStore or LumberShop object) on a
 * screen with a small map and a sliding panel. Before the view is created, the caller passes the
 * point through setObject, the user's position through setStart and the activity through
 * setParent. onCreateView copies the point's fields into shared strings, finds the views, hides or
 * fills sections by the point's type, puts one custom marker on the map and, when GPS is on, asks
 * DirectionsHelper for a walking route with this fragment as the listener. The route reply arrives
 * later in onDirectionResponse, which moves the camera, draws the path and fills in time and
 * distance. The panel state is saved in onStop and applied to the arrow buttons when the view is
 * created again.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.CertificateHelper;
import com.drasaro.calefacionenlinea.helpers.DirectionsHelper;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.CustomMarker;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.drasaro.calefacionenlinea.model.MyRender;
import com.drasaro.calefacionenlinea.model.PaymentMethods;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ==============================================================================
 * FRAGMENTO DE INFORMACIÓN DETALLADA
 *
 * Muestra la información detallada del producto de acuerdo al lugar donde se efectuó el
 * despliegue de este fragmento.
 *
 * El punto elegido corresponde a un objeto Kerosene, GasStore o LumberShop.
 *
 * Este objeto en particular posee diferentes atributos personalizados.
 *
 * Posee también un objeto Marker personalizado.
 * ==============================================================================
 */

public class DetailsFragment extends Fragment
	implements
		View.OnClickListener,
		GoogleMap.OnMarkerClickListener,
		TextView.OnEditorActionListener, DirectionsHelper.DirectionResponseListener {


	/**
	 * Changes text and colour for LumberShop points; a click opens the hints screen for lumber and
	 * the report screen for other types.
	 */
	private Button reportButton;
	/**
	 * Cached by getMapInstance. The route drawing methods use this field directly, so they depend
	 * on getMapInstance having run first, which onCreateView does.
	 */
	private GoogleMap googleMap;
	private TextView
            distributorName,
            distributorAddress,
            openingHoursValue,
			distributorContactNumber,
			estimatedTimeToDistributor,
            distanceToDistributor,
            lastUpdateDate,
            litresAmount,
            litreValue;

	/**
	 * Amount of money the user types. It is parsed as a number and divided by the price to get
	 * litres.
	 */
	private EditText cashAmount;

	private CustomMarker pointMarker;
	private View view, bottomSeparator, topSeparator;
	/**
	 * Gives litres one decimal place, for example 10000 / 800 = 12.5 shows as "12.5". The decimal
	 * separator follows the device's default locale.
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * start is the user's position, set through setStart. finish is set only on the GPS route
	 * path. coordinates stays (0,0) until the selected point provides a value.
	 */
	private LatLng start, finish, coordinates = new LatLng(0, 0);
	private Context context;

	/**
	 * Filled from currentObject in onCreateView and then written into the text views. For lumber,
	 * operationHours is the fixed text "N/A".
	 */
	private String distributorNameString = "", distributorAddressString,
            operationHours, lastUpdate;

	/**
	 * The LumberShop branch never assigns price, so for lumber it keeps its earlier value, 0 on a
	 * new instance. distributorId holds the icon id passed to CustomMarker.
	 */
	private int price = 0, distributorId = 0;

	private LinearLayout
	        scrollViewLinear,
            mapContainer,
            contactInfoContainer,
            calculateChargeContainer,
			rowCash, rowCheque, rowRetailCard, rowCreditCard, productInfoContainer, serviceHoursContainer, mailInfoContainer;

	private RelativeLayout
            salesFormatsContainer;

	private MainActivity parent;

	private SlidingUpPanelLayout slidePanelLayout;

	private ScrollView
            scrollPanel;

	private ImageButton
			navigationButton,
			arrowUp,
			arrowDown;

	private ImageView
	        iconCash,
			iconCheque,
			iconRetailCard,
			iconCreditCard,
			iconTravelMode;
	private LatLngBounds bounds;
	/**
	 * Starts COLLAPSED. onStop saves the current state here, and the next onCreateView passes it
	 * to handlePanelState, so the arrows match the panel when the user comes back.
	 */
	private SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
	private TextView noDataPaymentMethods;

	private TextView distributionOptions, productsText, speciesText, estimatedTimeTitle, calculateChargeTitle, distanceToDistributorTitle, mailText;
	/**
	 * Must hold one of the three point types before onCreateView runs. Almost every branch in this
	 * class is chosen by instanceof on this field.
	 */
	private Object currentObject;

	@Override
	public void onStop() {
		// Read here because the panel view is thrown away with the fragment's view; this value
		// survives a trip through the back stack.
		panelState = slidePanelLayout.getPanelState();
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be placed into a container, because the context is taken from it.
		context = container.getContext();
		// Resets the shared toolbar to this screen: everything is hidden first, then only the
		// report button and the title are shown, and the gas amount text is cleared.
		MenuComponentsVisibilityManager.allToolbarElementsGone();
		MenuComponentsVisibilityManager.setReportButtonVisible();
		MenuComponentsVisibilityManager.setTitleToolbarVisible();
		MenuComponentsVisibilityManager.setTitleToolbarString(getResources().getString(R.string.details_view_title), context);
		MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);
		MenuComponentsVisibilityManager.setGasValueMessageGone();

		// An inflation error is caught and only read. Every findViewById call below needs view to
		// be set.
		try {
			MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);
			view = inflater.inflate(R.layout.fragment_details, container,
					false);
		} catch (InflateException e) {
			e.getMessage();
		}

		// Each branch maps the type's own getters onto the shared fields. For Kerosene the address
		// is built as street + " " + number + ", " + comuna. An object of any other type leaves
		// the defaults in place.
		if (currentObject instanceof Kerosene) {
			/*Switch para cuando se esté utilizando el objeto Kerosene*/
			distributorNameString = ((Kerosene) currentObject).getDistributorName();
			coordinates = ((Kerosene) currentObject).getCoordinates();
			price = ((Kerosene) currentObject).getPrice();
			distributorAddressString = ((Kerosene) currentObject).getAddressStreet() + " " + ((Kerosene) currentObject).getAddressNumber() +
					", " + ((Kerosene) currentObject).getComunaName();
			operationHours = ((Kerosene) currentObject).getOpeningHours();
			lastUpdate = ((Kerosene) currentObject).getLastUpdateDate();
		} else if (currentObject instanceof GasStore) {

			/*Switch para cuando se esté utilizando GasStore*/
			distributorNameString = ((GasStore) currentObject).getEnterpriseName();
			coordinates = ((GasStore) currentObject).getCoordinates();
			price = ((GasStore) currentObject).getPrice();
			distributorAddressString = ((GasStore) currentObject).getAddress() + ", " + ((GasStore) currentObject).getComunaName();
			operationHours = ((GasStore) currentObject).getOperationHours();
			lastUpdate = ((GasStore) currentObject).getValidityDate();
		} else if (currentObject instanceof LumberShop) {

			/*  Switch para cuando se está utilizando el objeto de tipo LumberShop*/

			distributorNameString = ((LumberShop) currentObject).getName();
			coordinates = ((LumberShop) currentObject).getCoordinates();
			distributorAddressString = ((LumberShop) currentObject).getAddress();
			operationHours = "N/A";
			lastUpdate = ((LumberShop) currentObject).getUpdatedDate();
		}

		// Passes the selected point to the activity. The exception is caught for the case where
		// setParent was never called.
		try {
			parent.setSelectedMarkerValues(coordinates, price, distributorAddressString);
		} catch (NullPointerException e) {
			e.getMessage();
		}

		mapContainer = (LinearLayout) view.findViewById(R.id.map_container);

		// The first call to getMapInstance also centres the camera on start. A missing map
		// fragment is caught here.
		try {
			getMapInstance().setOnMarkerClickListener(this);
		} catch (NullPointerException e) {
			e.getMessage();
		}

		distributorName = (TextView) view.findViewById(R.id.distributor_name);
		distributorName.setTypeface(GeneralHelper.getOpenSansRegular());

        //CAMBIO DE FUENTES
        calculateChargeTitle = (TextView) view.findViewById(R.id.calculate_charge_title);
        calculateChargeTitle.setTypeface(GeneralHelper.getOpenSansRegular());

        calculateChargeContainer = (LinearLayout) view.findViewById(R.id.calculate_charge_container);
		topSeparator = view.findViewById(R.id.top_separator);
		bottomSeparator = view.findViewById(R.id.bottom_separator);
		reportButton = (Button) view.findViewById(R.id.report_button);
        reportButton.setTypeface(GeneralHelper.getOpenSansRegular());
        reportButton.setOnClickListener(this);
		serviceHoursContainer =  view.findViewById(R.id.service_hours);
		productInfoContainer = view.findViewById(R.id.product_info_container);
		//setear los datos de product_info_container
		salesFormatsContainer = view.findViewById(R.id.sales_formats_container);
		salesFormatsContainer.setOnClickListener(this);
		productsText = view.findViewById(R.id.products_text);
		distributionOptions = view.findViewById(R.id.distribution_options);
		speciesText = view.findViewById(R.id.species);
		estimatedTimeTitle = view.findViewById(R.id.estimated_time_title);
		distanceToDistributorTitle = view.findViewById(R.id.distance_to_distributor_title);
		mailInfoContainer = view.findViewById(R.id.mail_info_container);
		mailText = view.findViewById(R.id.mail_text);

		/*              LAS SIGUIENTES OPERACIONES SON NECESARIAS PARA SETEAR EL CONTENIDO DEL DIALOGO DEPENDIENDO DE QUIEN LO INVOCO            */
		if (currentObject instanceof GasStore) {
			calculateChargeTitle.setVisibility(View.GONE);
			calculateChargeContainer.setVisibility(View.GONE);
			topSeparator.setVisibility(View.GONE);
			bottomSeparator.setVisibility(View.GONE);
		} else if (currentObject instanceof LumberShop) {

			calculateChargeTitle.setVisibility(View.GONE);
			topSeparator.setVisibility(View.GONE);
			calculateChargeContainer.setVisibility(View.GONE);
			bottomSeparator.setVisibility(View.GONE);
			serviceHoursContainer.setVisibility(View.GONE);
			reportButton.setBackgroundColor(getResources().getColor(R.color.detail_blue));
			reportButton.setText("Recomendaciones para la compra");
			// The cast that follows requires the sales-formats container's background to be a
			// GradientDrawable (a shape drawable). Nothing here catches a failed cast.
			productInfoContainer.setVisibility(View.VISIBLE);
			((GradientDrawable)salesFormatsContainer.getBackground()).setColor(getResources().getColor(R.color.price_format_green_button));

			// An empty type means pick-up only and "both" means pick-up or home delivery. Any
			// other value keeps the text from the layout.
			if (((LumberShop) currentObject).getDistributionType().equals("")) {
				distributionOptions.setText("Retiro");
			} else if (((LumberShop) currentObject).getDistributionType().equals("both")) {
				distributionOptions.setText("Retiro / A domicilio");
			}

			// The loop builds two comma-separated lists. Example: products lumber/A and pellet/B.
			// At i=0 the separator is ", ", giving "Leña, " and "A, ". At i=1, the last item, the
			// separator is "", giving "Leña, pellet" and "A, B".
			String productsList = "";
			String speciesList = "";
			String coma = ", ";
			for (int i = 0; i < ((LumberShop) currentObject).getProducts().size(); i++) {
				// The separator is dropped only for the last product. An item skipped below as a
				// duplicate still uses ", ", so a trailing comma can remain; it is cut after the loop.
				if ( i == ((LumberShop) currentObject).getProducts().size() -1 || ((LumberShop) currentObject).getProducts().size() == 1) {
					coma = "";
				}

				// Entries are deduplicated by substring search on the list built so far.
				if (!productsList.contains(((LumberShop) currentObject).getProducts().get(i).getType())
						&& !(((LumberShop) currentObject).getProducts().get(i).getType().equals("lumber") && productsList.contains("Leña"))) {
					// The type "lumber" is shown as "Leña". This is also why the check above tests
					// lumber against "Leña" rather than against the raw type.
					if (((LumberShop) currentObject).getProducts().get(i).getType().equals("lumber")) {
						productsList += "Leña" + coma;
					} else {
						productsList += ((LumberShop) currentObject).getProducts().get(i).getType() + coma;
					}
				}

				// Species are also deduplicated by substring, so a species whose name is contained
				// in one already listed is skipped.
				if (!speciesList.contains(((LumberShop) currentObject).getProducts().get(i).getSpecie())) {
					speciesList += ((LumberShop) currentObject).getProducts().get(i).getSpecie() + coma;
				}
			}

			try {
				// Checks the next-to-last character for a leftover comma. If one is found, the
				// trailing ", " is cut, in both lists. Lists shorter than two characters throw, and
				// that exception is swallowed.
				if (speciesList.endsWith(", ")) {
					speciesList = speciesList.substring(0, speciesList.length() - 2);
				}
				// Takes the next-to-last character. Example: "Leña, " has length 6, substring(4,5)
				// is ",", so the list becomes "Leña". An empty product list throws here after the
				// species list has already been trimmed.
				String ultimoDigito = productsList.substring(productsList.length() - 2, productsList.length() - 1);
				if (ultimoDigito.equals(",")) {
					productsList = productsList.substring(0, productsList.length() - 2);
				}
			} catch (StringIndexOutOfBoundsException e) {
				e.getMessage();
			}

			productsText.setText(productsList);
			speciesText.setText(speciesList);

			// The mail row stays hidden unless the email is non-empty. getEmail must not return
			// null, because this check is outside any try.
			if (!((LumberShop) currentObject).getEmail().equals("")) {
				mailInfoContainer.setVisibility(View.VISIBLE);
				mailText.setText( ((LumberShop) currentObject).getEmail() );
			}
		}
		// The views below are shared by all three point types.
		distributorAddress = (TextView) view.findViewById(R.id.distributor_address);
        distributorAddress.setTypeface(GeneralHelper.getOpenSansRegular());

		openingHoursValue = (TextView) view.findViewById(R.id.opening_hours_value);
        openingHoursValue.setTypeface(GeneralHelper.getOpenSansRegular());

		distributorContactNumber = (TextView) view.findViewById(R.id.distributor_contact_number);
		estimatedTimeToDistributor = (TextView) view.findViewById(R.id.estimated_time_to_distributor);
        estimatedTimeToDistributor.setTypeface(GeneralHelper.getOpenSansRegular());

        lastUpdateDate = (TextView) view.findViewById(R.id.last_update_date);
        lastUpdateDate.setTypeface(GeneralHelper.getOpenSansRegular());

        litreValue = (TextView) view.findViewById(R.id.litre_value);
        litreValue.setTypeface(GeneralHelper.getOpenSansRegular());

        distanceToDistributor = (TextView) view.findViewById(R.id.distance_to_distributor);
        distanceToDistributor.setTypeface(GeneralHelper.getOpenSansRegular());

        litresAmount = (TextView) view.findViewById(R.id.litres_amount);
        litresAmount.setTypeface(GeneralHelper.getOpenSansRegular());

		rowCash = (LinearLayout) view.findViewById(R.id.row_cash);
		rowCheque = (LinearLayout) view.findViewById(R.id.row_cheque);
		rowRetailCard = (LinearLayout) view.findViewById(R.id.row_retail_card);
		rowCreditCard = (LinearLayout) view.findViewById(R.id.row_credit_card);
		noDataPaymentMethods = (TextView) view.findViewById(R.id.no_data_payment_methods);
		noDataPaymentMethods.setVisibility(View.GONE);

		// Starts at 10000 so that setLitresAmount can show litres straight away, for example 12.5
		// at a price of 800.
		cashAmount = (EditText) view.findViewById(R.id.cash_amount);
		cashAmount.setText("10000");
		cashAmount.setOnEditorActionListener(this);
		cashAmount.setOnClickListener(this);

		iconCash = (ImageView) view.findViewById(R.id.icon_cash);
		iconCheque = (ImageView) view.findViewById(R.id.icon_cheque);
		iconRetailCard = (ImageView) view.findViewById(R.id.icon_retail_card);
		iconCreditCard = (ImageView) view.findViewById(R.id.icon_credit_card);
		iconTravelMode = (ImageView) view.findViewById(R.id.icon_travel_mode);

		// Touch on the panel is turned off further down, so these arrows are the only way to open
		// or close it.
		navigationButton = (ImageButton)  view.findViewById(R.id.navigation_button);
		navigationButton.setOnClickListener(this);
		arrowUp = (ImageButton)  view.findViewById(R.id.arrow_up);
		arrowUp.setOnClickListener(this);
		arrowDown = (ImageButton)  view.findViewById(R.id.arrow_down);
		arrowDown.setOnClickListener(this);
		contactInfoContainer = (LinearLayout)  view.findViewById(R.id.contact_info_container);
		contactInfoContainer.setOnClickListener(this);

		// A NullPointerException skips the rest of this block, for example the price and litres
		// texts.
		try{
			distributorName.setText(distributorNameString);
			distributorAddress.setText(distributorAddressString);
			openingHoursValue.setText(operationHours);

			// For Kerosene, only the rows whose method string appears in the list are made visible
			// and marked with a check. The other rows keep the visibility set in the layout.
			if (currentObject instanceof Kerosene) {
				for (int i = 0; i < ((Kerosene) currentObject).getPaymentMethods().size(); i++) {
					if ("efectivo".equals(((Kerosene) currentObject).getPaymentMethods().get(i))) {
						rowCash.setVisibility(View.VISIBLE);
						iconCash.setImageDrawable(getResources().getDrawable(R.drawable.icon_visto));
					} else if ("cheque".equals(((Kerosene) currentObject).getPaymentMethods().get(i))) {
						rowCheque.setVisibility(View.VISIBLE);
						iconCheque.setImageDrawable(getResources().getDrawable(R.drawable.icon_visto));
					} else if ("tarjeta_grandes_tiendas".equals(((Kerosene) currentObject).getPaymentMethods().get(i))) {
						rowRetailCard.setVisibility(View.VISIBLE);
						iconRetailCard.setImageDrawable(getResources().getDrawable(R.drawable.icon_visto));
					} else if ("tarjetas_bancarias".equals(((Kerosene) currentObject).getPaymentMethods().get(i))) {
						rowCreditCard.setVisibility(View.VISIBLE);
						iconCreditCard.setImageDrawable(getResources().getDrawable(R.drawable.icon_visto));
					}
				}

				// A point without payment methods hides the rows and shows only the "no data" message.
				if (((Kerosene) currentObject).getPaymentMethods().isEmpty()) {
					rowCash.setVisibility(View.GONE);
					rowCheque.setVisibility(View.GONE);
					rowRetailCard.setVisibility(View.GONE);
					rowCreditCard.setVisibility(View.GONE);
					noDataPaymentMethods.setVisibility(View.VISIBLE);
				}
			} else if (currentObject instanceof PaymentMethods) {
				if (currentObject instanceof GasStore) {
					//Si es de tipo GasStore no se muestran los métodos de pago de ninguna forma
					rowCash.setVisibility(View.GONE);
					rowCheque.setVisibility(View.GONE);
					rowRetailCard.setVisibility(View.GONE);
					rowCreditCard.setVisibility(View.GONE);
					noDataPaymentMethods.setVisibility(View.VISIBLE);
				} else {
					rowCash.setVisibility(View.VISIBLE);
					iconCash.setImageDrawable(((PaymentMethods) currentObject).hasPaymentMethod("efectivo") ? (getResources().getDrawable(R.drawable.icon_visto)) : (getResources().getDrawable(R.drawable.icon_cruz_red)));
					rowCheque.setVisibility(View.VISIBLE);
					iconCheque.setImageDrawable(((PaymentMethods) currentObject).hasPaymentMethod("cheque") ? (getResources().getDrawable(R.drawable.icon_visto)) : (getResources().getDrawable(R.drawable.icon_cruz_red)));
					rowRetailCard.setVisibility(View.VISIBLE);
					iconRetailCard.setImageDrawable(((PaymentMethods) currentObject).hasPaymentMethod("comercial") ? (getResources().getDrawable(R.drawable.icon_visto)) : (getResources().getDrawable(R.drawable.icon_cruz_red)));
					rowCreditCard.setVisibility(View.VISIBLE);
					iconCreditCard.setImageDrawable(((PaymentMethods) currentObject).hasPaymentMethod("bancaria") ? (getResources().getDrawable(R.drawable.icon_visto)) : (getResources().getDrawable(R.drawable.icon_cruz_red)));
				}
				contactInfoContainer.setVisibility(View.VISIBLE);

				if (currentObject instanceof GasStore) {
					distributorContactNumber.setText(((GasStore) currentObject).getTelephone());
				} else {
					distributorContactNumber.setText(((LumberShop) currentObject).getTelephone());
				}
				iconTravelMode.setImageDrawable(getResources().getDrawable( R.drawable.logo_auto));
			}
			// Appends to the label text that the layout already holds. A null date shows "No
			// definida".
			lastUpdateDate.setText(lastUpdateDate.getText() + ((lastUpdate == null) ? "No definida" : lastUpdate));
			// Written as "$" followed by the integer price, for example "$800". setLitresAmount
			// and onEditorAction read the price back by skipping the first character, so they
			// depend on this format.
			litreValue.setText("$"+Integer.toString(price));
			litresAmount.setText(setLitresAmount());

		}catch(NullPointerException e){
			e.getMessage();
		}

		// The custom_marker layout is given to CustomMarker for rendering the pin.
		LayoutInflater inflater_de_marker = getActivity().getLayoutInflater();
		View markerView = inflater_de_marker.inflate(R.layout.custom_marker, null);

		// A new cluster manager with the MyRender renderer is created each time the view is built,
		// and it holds only the one marker added below.
		ClusterManager<CustomMarker> mClusterManager = new ClusterManager<>(getContext(), getMapInstance());
		mClusterManager.setRenderer(new MyRender(getActivity(), getMapInstance(), mClusterManager, context));

		try {

			// Kerosene looks up its icon id by distributor name. For GasStore the trademark is
			// tested for GASCO, then ABASTIBLE, then LIPIGAS, and the first match wins; with no
			// match distributorId keeps its previous value.
			if (currentObject instanceof Kerosene) {
				distributorId = GeneralHelper.getDistributorId(((Kerosene)currentObject).getDistributorName());
				pointMarker = new CustomMarker(coordinates, markerView, "$" + String.valueOf(price), distributorId);
			} else if (currentObject instanceof GasStore) {

				// Se verifica qué distribuidor es para setear el tipo de ícono

				if (((GasStore) currentObject).getTradeMark().contains("GASCO")) {
					distributorId = GeneralHelper.getDistributorId("GASCO");
				} else if (((GasStore) currentObject).getTradeMark().contains("ABASTIBLE")) {
					distributorId = GeneralHelper.getDistributorId("ABASTIBLE");
				} else if (((GasStore) currentObject).getTradeMark().contains("LIPIGAS")) {
					distributorId = GeneralHelper.getDistributorId("LIPIGAS");
				}
				pointMarker = new CustomMarker(coordinates, markerView, "$" + String.valueOf(price), distributorId);
			} else if (currentObject instanceof LumberShop) {
				// Lumber uses a drawable id directly as the icon, shows the fixed label "leña" and
				// renames the time and distance titles to refer to the sales point.
				distributorId = R.drawable.icon_lumber_brown;

				// Seteamos el marcador con un valor constante de leña
				pointMarker = new CustomMarker(coordinates, markerView, "leña", distributorId);
				estimatedTimeTitle.setText("Tiempo estimado al punto de venta");
				distanceToDistributorTitle.setText("Distancia al punto de venta");
			}

			mClusterManager.addItem(pointMarker);

			// With GPS on, start must have been set, otherwise building the bounds throws and the
			// catch below swallows the error. The route result arrives later through
			// onDirectionResponse or onDirectionErrorResponse.
			if (GeneralHelper.gpsState(context)) {

				finish = new LatLng(coordinates.latitude, coordinates.longitude);

				LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

				latLngBuilder.include(start);
				latLngBuilder.include(finish);

				bounds = latLngBuilder.build();

				// The helper receives the activity, the API key, the package name and the SHA-1
				// fingerprint of the app's signing certificate.
				DirectionsHelper directionsHelper = new DirectionsHelper(
						(Activity) context,
						GeneralHelper.getGoogleApiKey(context),
						context.getPackageName(),
						CertificateHelper.getCleanCertificateSHA1Fingerprint(context)
				);

				directionsHelper.execute(
						this,
						start,
						finish,
						"walking"
				);
			} else {
				// Without GPS the map is centred on the selected point.
				if (getMapInstance() != null && coordinates != null) {
					getMapInstance().moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 15));
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}

		// Dragging is turned off, the listener keeps the arrows in step with the panel, and the
		// saved state restores which arrows are shown.
		slidePanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		slidePanelLayout.setTouchEnabled(false);
		slidePanelLayout.addPanelSlideListener(new SlideListener());
		handlePanelState(panelState.toString());

		scrollPanel = (ScrollView) view.findViewById(R.id.scroll_panel);
		scrollPanel.setBackgroundColor(getResources().getColor(R.color.white));

		scrollViewLinear = (LinearLayout) view.findViewById(R.id.scroll_view_linear);
		scrollViewLinear.setBackgroundColor(getResources().getColor(R.color.white));

		return view;
	}

	/**
	 * Compares state names. COLLAPSED shows the navigation button and the up arrow. EXPANDED shows
	 * only the down arrow. Any other state, such as DRAGGING, leaves the buttons as they are.
	 */
	private void handlePanelState(String state) {
		if (state.equals(SlidingUpPanelLayout.PanelState.COLLAPSED.toString())) {
			navigationButton.setVisibility(View.VISIBLE);
			arrowUp.setVisibility(View.VISIBLE);
			arrowDown.setVisibility(View.INVISIBLE);
		} else if (state.equals(SlidingUpPanelLayout.PanelState.EXPANDED.toString())) {
			setVisibilityAndImageToArrow();
			arrowDown.setVisibility(View.VISIBLE);
			arrowUp.setVisibility(View.INVISIBLE);
		}
	}

	/* obtiene el mapa y centra la cámara en la posición actual del teléfono*/
	private GoogleMap getMapInstance(){
		// Fetched once and cached. The camera jump to start at zoom 17 happens only on this first
		// fetch.
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.detalle_mapa_details)).getMap();
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 17));
		}
		return googleMap;
	}

	/*      <CANTIDADES>    */

	private String setLitresAmount(){
		/*  obtiene el precio desde el segundo caracter del texto,
		 *  sin considerar el signo $.	*/
		String precio = litreValue.getText().toString().substring(1, litreValue.getText().toString().length());

		// Litres are cash divided by price, for example 10000 / 800 = 12.5. The division is in
		// float, so a price of 0 gives an infinite value instead of throwing.
		return df.format(Float.parseFloat(cashAmount.getText().toString())/Integer.parseInt(precio));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Each id listed here has this fragment set as
		// its click listener in onCreateView.
		switch (v.getId()) {
		case R.id.navigation_button:
			goToNavigationApps();
			break;
		case R.id.arrow_up:
			// The up arrow is hidden at once. When the panel reports EXPANDED, handlePanelState
			// shows the down arrow.
			arrowUp.setVisibility(View.GONE);
			slidePanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			break;
		case R.id.arrow_down:
			arrowDown.setVisibility(View.GONE);
			slidePanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			break;
		// Only GasStore points place a call. A tap on a lumber point's phone number does nothing.
		case R.id.contact_info_container:
			if (parent != null) {
				if (currentObject instanceof GasStore) {
					parent.makeCall(((GasStore) currentObject).getTelephone());
				}
			}
			break;
		// Lumber points open the hints screen. All other points open the report screen, which
		// receives the activity and the current object.
		case R.id.report_button:
			try {
				if (currentObject instanceof LumberShop) {
					LumberHintsFragment nextFragment = new LumberHintsFragment();
					goToFragment(nextFragment);
				} else {
					ReportFragment nextFragment = new ReportFragment();
					nextFragment.setParent(parent);
					nextFragment.setValues(currentObject);
					goToFragment(nextFragment);
				}
			} catch (NullPointerException e) {
				e.getMessage();
			}
			break;
		case R.id.cash_amount:
			cashAmount.setCursorVisible(true);
			break;
		case R.id.sales_formats_container:
			SaleFormatsFragment saleFormatsFragment = new SaleFormatsFragment();
			// Casts the current object to LumberShop, so this path expects the lumber layout,
			// where the formats section is shown.
			saleFormatsFragment.setLumberObject((LumberShop)currentObject);
			goToFragment(saleFormatsFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the content area with an animation and adds the change to the back stack. Back then
	 * returns here, with onStop having saved the panel state and onCreateView rebuilding the view.
	 */
	private void goToFragment(Fragment nextFragment) {
		try {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.enter, R.anim.exit);
			ft.replace(R.id.contentPlace, nextFragment);
			ft.addToBackStack(null);
			ft.commit();
		}catch(NullPointerException e){
			e.getMessage();
		}
	}

	/**
	 * Only shows the up arrow; handlePanelState hides it again right after this call.
	 */
	private void setVisibilityAndImageToArrow(){
		arrowUp.setVisibility(View.VISIBLE);
	}

	/*  </CANTIDADES>   */



	public void setStart(LatLng latLng) {
		// Must be called before the view is created, because start is used for the first camera
		// position, the route bounds and the origin marker.
		start = latLng;
	}

	private void goToNavigationApps(){
		try {
			// A geo URI that queries the point's coordinates lets any installed map app open it.
			// If no app handles it, the ActivityNotFoundException is caught.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+coordinates.latitude+","+coordinates.longitude));
			startActivity(intent);
		} catch (NullPointerException | ActivityNotFoundException e) {
			e.getMessage();
		}
	}

	/**
	 * Used for the selected-marker values, for phone calls and by the report screen.
	 */
	public void setParent(MainActivity parent) {
		this.parent = parent;
	}

	/*	SLIDE LISTENER	*/
	private class SlideListener implements SlidingUpPanelLayout.PanelSlideListener{

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			// Hides the buttons while the panel moves. onPanelStateChanged shows them again
			// through handlePanelState once the panel settles.
			navigationButton.setVisibility(View.GONE);
			arrowUp.setVisibility(View.GONE);
		}

		@Override
		public void onPanelStateChanged(View panel,
				SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
			handlePanelState(newState.toString());
		}
	}
	/*	|	*/

	public void setObject(Object selectedPoint) {
		// A null argument is ignored and the previous point is kept.
		if (selectedPoint != null) {
			currentObject = selectedPoint;
		}
	}

	@Override
	public void onDirectionResponse(JSONObject object) {
		try {
			// Reads routes[0].legs[0].steps and routes[0].bounds. An empty routes array or a
			// missing key throws JSONException, which goes to the error path with a toast.
			JSONArray routeArray = object.getJSONArray("routes");
			JSONObject firstRoute = routeArray.getJSONObject(0);
			JSONArray legsArray = firstRoute.getJSONArray("legs");
			JSONObject firstLeg = legsArray.getJSONObject(0);
			JSONArray stepsArray = firstLeg.getJSONArray("steps");
			JSONObject boundsObject = firstRoute.getJSONObject("bounds");

			// The camera is fitted to the route before the origin marker, the path and the text
			// are added.
			setMapBounds(boundsObject);
			setOriginMarker(start);
			drawPolyline(stepsArray);
			setRouteInformation(firstLeg);

			Log.d("DIRECTIONS_RESPONSE", " - FIRST ROUTE: " + firstRoute.toString());

		} catch (JSONException jsonEx) {
			onDirectionErrorResponse(jsonEx.getMessage());
		}
	}

	/**
	 * Shows the leg's "text" values for time and distance. On a parse error the trace is printed
	 * and the labels keep their earlier text.
	 */
	private void setRouteInformation(JSONObject firstLeg) {
		try {

			JSONObject distanceObject = firstLeg.getJSONObject("distance");
			JSONObject durationObject = firstLeg.getJSONObject("duration");

			estimatedTimeToDistributor.setText(durationObject.getString("text"));
			distanceToDistributor.setText(distanceObject.getString("text"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void drawPolyline(JSONArray stepsArray) throws JSONException {
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(Color.RED);
		polylineOptions.width(10);

		// The path joins the start_location of each step with straight segments. finish is
		// appended after the loop so that the line reaches the sales point.
		for (int i = 0; i <  stepsArray.length(); i++) {
			JSONObject stepObject = stepsArray.getJSONObject(i);
			JSONObject startLocation = stepObject.getJSONObject("start_location");

			LatLng stepLatLng = new LatLng(startLocation.getDouble("lat"),
					startLocation.getDouble("lng"));

			polylineOptions.add(stepLatLng);
		}

		polylineOptions.add(finish);

		googleMap.addPolyline(polylineOptions);
	}

	private void setOriginMarker(LatLng origin) {
		MarkerOptions originMarkerOptions = new MarkerOptions()
				.position(origin)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location));

		googleMap.addMarker(originMarkerOptions);
	}

	/**
	 * Builds the bounds from the route's two corners and fits the camera to them with 120 pixels
	 * of padding.
	 */
	private void setMapBounds(JSONObject boundsObject) throws JSONException {
		JSONObject northeastObject = boundsObject.getJSONObject("northeast");
		JSONObject southwestObject = boundsObject.getJSONObject("southwest");

		LatLng northeastLatLng = new LatLng(
				northeastObject.getDouble("lat"),
				northeastObject.getDouble("lng")
		);

		LatLng southwestLatLng = new LatLng(
				southwestObject.getDouble("lat"),
				southwestObject.getDouble("lng")
		);

		LatLngBounds.Builder routeBoundsBuilder = new LatLngBounds.Builder();

		routeBoundsBuilder.include(northeastLatLng);
		routeBoundsBuilder.include(southwestLatLng);

		LatLngBounds bounds = routeBoundsBuilder.build();

		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
	}

	@Override
	public void onDirectionErrorResponse(String errorMessage) {
		// Logs the error and shows a short toast using the context saved in onCreateView.
		Log.e("ROUTING", " - ROUTING ERROR: " + errorMessage);
		Toast.makeText(context, "Ha ocurrido un error al calcular la ruta", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker handling, which centres the camera and
		// shows the info window.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs on an Enter key event or on the keyboard's Done action. Other actions fall through
		// and return false.
		if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
			cashAmount.setCursorVisible(true);
			String precio = litreValue.getText().toString().substring(1, litreValue.getText().toString().length());
			// The product of price and cash is an int and can overflow for large amounts; only the
			// litres value below is shown. An empty cash field keeps the litres shown.
			try {
				// Both values are parsed as int. An empty or non-numeric cash field throws
				// NumberFormatException, the catch skips the update and the litres shown stay the
				// same.
				float precioTotal = (Integer.parseInt(precio)
						* Integer.parseInt(cashAmount.getText().toString()));
				df.format(precioTotal);
				// Example: 5000 / 700 is about 7.14, shown as "7.1".
				double litros = (Float.parseFloat(cashAmount.getText().toString())/Integer.parseInt(precio));
				litresAmount.setText(df.format(litros));
			} catch (NumberFormatException e) {
				e.getMessage();
			}
			cashAmount.setText(cashAmount.getText().toString());
			// The cursor is shown while the input is handled and hidden when it is done.
			cashAmount.setCursorVisible(false);

		}
		// Returning false leaves the event unconsumed, so the default editor handling still takes
		// place.
		return false;
	}
}
