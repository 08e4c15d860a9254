package com.drasaro.calefacionenlinea.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.activitys.ProductTypeSelectorActivity;
import com.drasaro.calefacionenlinea.adapters.MyInfoWindowAdapter;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.CustomMarker;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.drasaro.calefacionenlinea.model.MyRender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class MapFragment extends Fragment implements OnMapReadyCallback, Cluster<CustomMarker>, LocationListener, View.OnClickListener, GoogleMap.OnMarkerClickListener, ClusterManager.OnClusterItemInfoWindowClickListener<Kerosene>, ClusterManager.OnClusterInfoWindowClickListener, ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterItemClickListener<CustomMarker>, GoogleMap.OnInfoWindowClickListener {

    //Variables respecto al mapa
    private Location location;
    private LocationManager locationManager;
    private GoogleMap mMap;
    private ClusterManager<CustomMarker> mClusterManager;
    private LatLng center;
    private Context context;
    private View view;
    private final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;
    private MainActivity parent;
    private SortedMap<Integer, CustomMarker> nearbyMarkers = new TreeMap<>();
    private boolean firstTime = true;
    private boolean stop = true;

    //Listas
    //Lista usada para agregar todos los objetos del tipo seleccionado, para acceder a ellos más facilmente
    private ArrayList<Object> universalList = new ArrayList<>();
    private HashMap<String, Object> universalHashMap = new HashMap<>();
    private ArrayList<String> selectedFilters = new ArrayList<>();
    private int lumberFilters = 0;

    /**
     * Constructor
     */
    public MapFragment() {

    }

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container throws NullPointerException here, before anything else is set up.
        context = container.getContext();
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarWhite(context);
        MenuComponentsVisibilityManager.setToolbarVisible();
        MenuComponentsVisibilityManager.setMenuSearchVisible();
        MenuComponentsVisibilityManager.setGasAmountContainerText(1, GeneralHelper.getSelectedType(), GeneralHelper.getSelectedKl());

        //Si el tipo seleccionado es PARAFINA se cambia el texto mostrado por defecto a Parafina 1 Lt,
        //se oculta el texto de "* valor gasfiter" y los botones de filtro de leña
        if (GeneralHelper.getSelectedType(context) == 1) {
            MenuComponentsVisibilityManager.setGasAmountContainerText(1, "Parafina 1 Lt", 0);
            MenuComponentsVisibilityManager.setGasValueMessageGone();
            MenuComponentsVisibilityManager.setLumberFilterButtonsGone();
        }
        //Si el tipo seleccionado es GAS, se muestra el mensaje de "* valor gasfiter" y se ocultan los botones de filtro de leña
        else if (GeneralHelper.getSelectedType(context) == 2) {
            MenuComponentsVisibilityManager.setGasValueMessageVisible();
            MenuComponentsVisibilityManager.setLumberFilterButtonsGone();
        }
        //Si el tipo seleccionado es LEÑA se cambia el texto mostrado por defecto a Leña y el color del contenedor
        else if (GeneralHelper.getSelectedType(context) == 3) {
            MenuComponentsVisibilityManager.setGasAmountContainerText(1, "Leña", 0);
            MenuComponentsVisibilityManager.setLocalGasAmountContainerColor(R.color.lumber_selected_menu, context);
        }
        try {
            view = inflater.inflate(R.layout.activity_maps, container, false);
        } catch (InflateException e) {
            e.getMessage();
        }

        //Se revisa que google play services este disponible para obtener la ubicacion
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        try {
            // If the map cannot be found, the NullPointerException skips the listeners and the
            // initial camera below. mMap then stays null for the cluster manager.
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                mMap.clear();
            }
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            locationManager.getBestProvider(criteria, true);

            MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter(getActivity().getApplicationContext(), universalHashMap);
            mMap.setInfoWindowAdapter(myInfoWindowAdapter);
            mMap.setOnCameraChangeListener(this);
            //Se mueve la camara sin animación inicializando en la zona central de chile
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(GeneralHelper.latLngStgo, 17));

            //Si ya se otorgó el permiso, se detecta la ubicación (gps) del usuario.
            if (canRequestLocation()) {
                mMap.setMyLocationEnabled(true);
            }

        } catch (NullPointerException e) {
            e.getMessage();
        }
        setListeners();
        mClusterManager = new ClusterManager<CustomMarker>(getContext(), mMap);
        mClusterManager.clearItems();
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<CustomMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(CustomMarker customMarker) {
            }
        });
        // The markers are only loaded once the permission result comes back in
        // onRequestPermissionsResult. When GPS is off or Play Services is unavailable, they are
        // loaded right away.
        if (GeneralHelper.gpsState(context) && mMap != null && status == ConnectionResult.SUCCESS) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(permissions, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            //Se cargan los markers iniciales sin esperar permisos
            initialMarkers();
        }
        // This runs before the permission result arrives, so it checks whatever
        // fillUniversalArrayAndHashMap stored earlier.
        checkMarkersCount();
        return view;
    }

    /**
     * Método que muestra un dialog con opción a re-cargar la app si no se encuentran puntos de interés en el mapa
     */
    public void checkMarkersCount() {
        // An empty list means no data was passed in through fillUniversalArrayAndHashMap before
        // this, so a reload dialog is offered instead.
        if (universalList.size() == 0) {
            if (parent != null) {
                parent.reloadDialog(context);
            }
        } else {
            noGpsMessage();
        }
    }

    /**
     * Despliega mensaje si no detecta que el gps está habilitado
     */
    public void noGpsMessage() {
        //Mensaje para mostrar en caso de que el gps no esté activo
        if (!GeneralHelper.gpsState(context)) {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "Debe activar el gps para usar correctamente esta aplicación.", duration);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    public void blockMove() {
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    public void enableMove() {
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    /**
     * Método que setea los listeners al mapa
     */
    private void setListeners() {
        try {
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The searched-address pin carries the title "pin_address" and has no store
                    // behind it, so clicks on it do nothing here.
                    if (!"pin_address".equals(marker.getTitle())) {
                        //Si los gestos están habilitados es porque no se está arrastrando el mapa entonces permite ver el detalle
                        if (mMap.getUiSettings().isScrollGesturesEnabled()) {
                            //Coordenadas de marker, de referencia para mostrar en bottomsheet
                            LatLng coordinates = new LatLng(0d, 0d);
                            int price = 0;
                            String addressReference = "";

                            //Obtener objeto a partir de Marker
                            Object object = getObjectBasedOnMarker(marker);
                            try {

                                //Si el tipo de gas es parafina entonces se usa ese objeto
                                if (GeneralHelper.getSelectedType(context) == 1) {
                                    Kerosene kerosene = (Kerosene) object;
                                    coordinates = kerosene.getCoordinates();
                                    price = kerosene.getPrice();
                                    addressReference = kerosene.getComunaName();
                                }
                                //Si el tipo es gas entonces se usa ese objeto
                                else if (GeneralHelper.getSelectedType(context) == 2) {
                                    GasStore gasStore = (GasStore) object;
                                    coordinates = gasStore.getCoordinates();
                                    price = gasStore.getPrice();
                                    addressReference = gasStore.getComunaName();
                                }
                                //Si el tipo es leña entonces se usa ese objeto
                                else if (GeneralHelper.getSelectedType(context) == 3) {
                                    LumberShop lumberShop = (LumberShop) object;
                                    coordinates = lumberShop.getCoordinates();
                                    addressReference = lumberShop.getAddress();
                                }
                                // The selected type decides which model class the marker is cast
                                // to. A marker of another class makes the cast fail with
                                // ClassCastException, which this try does not catch.
                                parent.setSelectedMarkerValues(coordinates, price, addressReference);

                                //Fragmento de detalle
                                DetailsFragment detailsFragment = new DetailsFragment();
                                detailsFragment.setParent(parent);
                                detailsFragment.setObject(getObjectBasedOnMarker(marker));
                                detailsFragment.setStart(getPosition());
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                                transaction.replace(R.id.contentPlace, detailsFragment);
                                transaction.addToBackStack(null);
                                transaction.commitAllowingStateLoss();
                            } catch (NullPointerException e) {
                                e.getMessage();
                            }
                        }
                    }
                }
            });
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    //Si los gestos están bloqueados se consume el click
                    if (mMap.getUiSettings().isScrollGesturesEnabled()) {
                        // Setting stop makes the next showNearbyMarkers skip cluster(), so the
                        // markers are not redrawn under the window that is opening.
                        stop = true;
                        return false;
                    }
                    return true;
                }
            });
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    /**
     * Método que recibe un marker, para obtener un objeto geofijo si se quiere mostrar información como direccion, distancia etc
     *
     * @param marker Marker
     * @return Object
     */
    private Object getObjectBasedOnMarker(Marker marker) {
        Object object = null;
        try {
            for (int i = 0; i < universalList.size(); i++) {
                if (universalList.get(i) instanceof Kerosene) {
                    Kerosene element = (Kerosene) universalList.get(i);
                    // Lookup is by exact equality of doubles between the stored coordinates and
                    // the marker position. When several elements match, the last one in the list
                    // wins. The result is null if nothing matches.
                    if (element.getLat() == marker.getPosition().latitude && element.getLong() == marker.getPosition().longitude) {
                        object = element;
                    }
                } else if (universalList.get(i) instanceof GasStore) {
                    GasStore element = (GasStore) universalList.get(i);
                    // Gas stores must also match the selected kilo size and gas type, because
                    // stores at the same point can be listed once per product.
                    if (element.getLat() == marker.getPosition().latitude && element.getLong() == marker.getPosition().longitude
                            && element.getKilogram() == GeneralHelper.getSelectedKl() && element.getGasType().equals(GeneralHelper.getSelectedType())) {
                        object = element;
                    }
                } else if (universalList.get(i) instanceof LumberShop) {
                    LumberShop element = (LumberShop) universalList.get(i);
                    if (element.getCoordinates().latitude == marker.getPosition().latitude && element.getCoordinates().longitude == marker.getPosition().longitude) {
                        object = element;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
        return object;
    }


    /**
     * Método que retorna el centro del mapa (para no depender siempre de detectar el Gps)
     *
     * @return LatLng
     */
    public LatLng getCenter() {
        if (center == null) {
            return null;
        } else {
            return center;
        }
    }

    /**
     * Método que devuelve el nivel de zoom actual
     *
     * @return int
     */
    public int getZoom() {
        if (mMap != null) {
            return Math.round(mMap.getCameraPosition().zoom);
        } else {
            return 8;
        }
    }

    /**
     * Cada vez que se cambia el zoom o la posicion de la camara (mover el mapa) se actualizan los markers cercanos.
     *
     * @param cameraPosition cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The cluster manager has to see every camera change to re-cluster, so this call is made
        // before anything else.
        mClusterManager.onCameraChange(cameraPosition);
        // The first camera change, caused by the initial moveCamera, only deals with permissions
        // or location. Every later change reloads the nearby markers around the visible center.
        if (!firstTime) {
            center = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            showNearbyMarkers(center, Math.round(mMap.getCameraPosition().zoom));
        } else {
            //En la primera entrada se solicitan permisos o se obtiene la posicion del usuario
            if (Build.VERSION.SDK_INT >= 6.0) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    }
                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    requestPermissions(permissions, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                }
            } else {
                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        0,
                        0, this);
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                //Mueve la camara con una animacion
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 16);
                mMap.animateCamera(cameraUpdate);
            }
        }
        // After this the fragment never goes back to the first-time branch.
        firstTime = false;
    }

    /**
     * Al solicitar permiso se observa el resultado obtenido, si se otorga se permite detectar la ubicación del usuario o no se despliega un mensaje
     * avisando al usuario que no se le otorgó el permiso
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
                try {
                    //Permiso otorgado
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        mMap.getUiSettings().setMapToolbarEnabled(false);
                        initialMarkers();
                    } else {
                        //Permiso denegado
                        // The markers are still loaded, around the fallback position in Santiago.
                        Toast.makeText(context, "Permisos denegados, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                        initialMarkers();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.getMessage();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a new cluster manager with the custom renderer. It loads markers around the center,
     * or around the user position when there is no center yet, then moves the camera and loads
     * again at zoom 8.
     */
    public void initialMarkers() {
        try {
            if (mMap == null) {
                // The map can still be null at this point if onCreateView failed to get it, so it
                // is looked up again.
                mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
                //Se detecta el gps del usuario
                if (canRequestLocation()) {
                    mMap.setMyLocationEnabled(true);
                }
            }

            mClusterManager = new ClusterManager<>(getContext(), mMap);
            mClusterManager.setRenderer(new MyRender(getActivity(), mMap, mClusterManager, context));
            mClusterManager.setOnClusterItemClickListener(this);
            addNearbyMarkersToClusterManager(1, getCenter());
            centerCameraMap();
            MenuComponentsVisibilityManager.setKeroseneAndCompassVisible();

            //Agregar los marcadores cercanos al centro del mapa
            showNearbyMarkers(getCenter(), 8);
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    /**
     * Método que retorna la posicion del usuario, o un punto por defecto en Santiago si no está disponible.
     *
     * @return LatLng
     */
    @Override
    @SuppressLint("MissingPermission")
    public LatLng getPosition() {
        // This is the fallback point in Santiago. It is returned when the permission is missing or
        // the map has no fix yet.
        LatLng userLocation = new LatLng(-33.4521121, -70.6557938);
        //Si ya se otorgó el permiso, se detecta la ubicación del usuario.
        if (canRequestLocation()) {
            location = mMap.getMyLocation();
            if (location != null) {
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return userLocation;
    }

    /**
     * Método que chequea si se otorgaron los permisos de gps, se retorna un boleano con el estado del permiso.
     *
     * @return boolean
     */
    private boolean canRequestLocation() {
        // Both fine and coarse location must be granted.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * OnMapReady, se ejecuta al instanciar el mapa.
     *
     * @param googleMap googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        this.mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Método que recibe como parametro un punto central que se usará como referencia
     *
     * @param loadType int tipo de carga (1 inicial, 2 desde el centro)
     * @param center LatLng
     */
    private void addNearbyMarkersToClusterManager(int loadType, LatLng center) {

        try {
            // This single inflated view is passed to every CustomMarker built in this call.
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_marker, null);

            //Coordenadas de marker
            LatLng coordinates = new LatLng(0d, 0d);
            String text = "lorem";
            int icon = 0;
            LatLng lastLatLng = null;

            //Si el punto de referencia (center) es nulo significa que no se pudo obtener y por lo tanto se inicializa con primer elemento de array list
            //que tiene todos los objetos, sean kerosenes, gases etc
            if (center != null) {
                lastLatLng = center;
            }
            //Rescatar todos los datos de la lista universal y agregarlos al mapa
            for (int i = 0; i < universalList.size(); i++) {
                //Mostrar markers dependiendo del tipo de gas que se haya seleccionado
                //Si el tipo de gas es parafina entonces se usa el objeto kerosene
                if (universalList.get(i) instanceof Kerosene) {
                    Kerosene kerosene = (Kerosene) universalList.get(i);
                    coordinates = kerosene.getCoordinates();
                    text = "$" + String.valueOf(kerosene.getPrice());
                    icon = GeneralHelper.getDistributorId(kerosene.getDistributorName());
                }
                //Si el tipo de gas es gas entonces se usa gasStore
                else if (universalList.get(i) instanceof GasStore) {
                    GasStore gasStore = (GasStore) universalList.get(i);
                    // Only gas entries of the currently selected gas type and kilo size are used.
                    // The others fall through with the values from the previous element.
                    if (gasStore.getGasType().equals(GeneralHelper.getSelectedType())) {
                        if (gasStore.getKilogram() == GeneralHelper.getSelectedKl()) {
                            coordinates = gasStore.getCoordinates();
                            text = "$" + String.valueOf(gasStore.getPrice());

                            // The trademark is matched by substring in this order, so a trademark
                            // that contains two of these names takes the first one. If none
                            // matches, icon keeps its previous value.
                            if (gasStore.getTradeMark().contains("GASCO")) {
                                icon = GeneralHelper.getDistributorId("GASCO");
                            } else if (gasStore.getTradeMark().contains("ABASTIBLE")) {
                                icon = GeneralHelper.getDistributorId("ABASTIBLE");
                            } else if (gasStore.getTradeMark().contains("LIPIGAS")) {
                                icon = GeneralHelper.getDistributorId("LIPIGAS");
                            }
                        }
                    }
                }
                //Si el tipo de gas es leña entonces se usa el objeto LumberShopp
                else if (universalList.get(i) instanceof LumberShop) {
                    //Si no se han aplicado filtros se agregan todos los marcadores
                    if (lumberFilters == 0) {
                        LumberShop lumberShop = (LumberShop) universalList.get(i);
                        coordinates = lumberShop.getCoordinates();
                        text = "leña";
                        icon = R.drawable.icon_lumber_brown;

                    } else {
                        //Si se han aplicado filtros, entonces se revisa si el marcador cumple con los requisitos y en base a eso se agrega o no el marcador
                        if (lumberFilters == 1) {
                            //Se revisa 1 a 1 los marcadores (representan cada tienda de leña) para chequear que sí hay un producto que cumpla con los requisitos
                            //y de caso contrario no se agrega el marcador
                            LumberShop lumberShop = (LumberShop) universalList.get(i);

                            //Se recorren los productos uno por uno para evaluar si poseen todos los requisitos del filtro
                            for (int j = 0; j < lumberShop.getProducts().size(); j++) {
                                //Si se marca la opción "Todas" (y el otro filtro también es "Todas" o está vacío) entonces se muestran todos los productos
                                if (unitTypes.contains("Todas") && specieTypes.contains("Todas")
                                        || unitTypes.contains("Todas") && specieTypes.size() == 0
                                        || specieTypes.contains("Todas") && unitTypes.size() == 0) {
                                    coordinates = lumberShop.getCoordinates();
                                    text = "leña";
                                    icon = R.drawable.icon_lumber_brown;
                                }
                                //Si se marca el filtro de unidades como "Todos" pero se especifican especies, entonces se revisa si los productos cumplen con
                                //las especies que aparecen en el filtro
                                else if (unitTypes.contains("Todas") && specieTypes.size() > 0) {
                                    if (specieTypes.contains(lumberShop.getProducts().get(j).getSpecieApp())) {
                                        coordinates = lumberShop.getCoordinates();
                                        text = "leña";
                                        icon = R.drawable.icon_lumber_brown;
                                    }
                                }
                                //Si se especifica el filtro de especie como "Todos" pero se especifican unidades, entonces se revisa si los productos
                                //cumplen con las unidades que aparecen en el filtro
                                else if (specieTypes.contains("Todas") && unitTypes.size() > 0) {
                                    if (unitTypes.contains(lumberShop.getProducts().get(j).getUnitApp())) {
                                        coordinates = lumberShop.getCoordinates();
                                        text = "leña";
                                        icon = R.drawable.icon_lumber_brown;
                                    }
                                }
                                //Si se seleccionan especies y unidades especificas
                                else if (unitTypes.size() != 0 && specieTypes.size() != 0) {
                                    //se revisa que cumplan con las unidades especificas
                                    if (unitTypes.contains(lumberShop.getProducts().get(j).getUnitApp())) {
                                        //se revisa que cumplan con las especies especificas
                                        if (specieTypes.contains(lumberShop.getProducts().get(j).getSpecieApp())) {
                                            //Si cumplen con los requisitos se setea el punto y se agrega el icono
                                            coordinates = lumberShop.getCoordinates();
                                            text = "leña";
                                            icon = R.drawable.icon_lumber_brown;
                                        }
                                    }
                                }
                                //Si solo se especifican unidades
                                else if (unitTypes.size() != 0) {
                                    //se revisa si los productos cumplen con las unidades que aparecen en el filtro
                                    if (unitTypes.contains(lumberShop.getProducts().get(j).getUnitApp())) {
                                        coordinates = lumberShop.getCoordinates();
                                        text = "leña";
                                        icon = R.drawable.icon_lumber_brown;
                                    }
                                }
                                //Si solo se especifican especies
                                else if (specieTypes.size() != 0) {
                                    //se revisa si los productos cumplen con las especies que aparecen en el filtro
                                    if (specieTypes.contains(lumberShop.getProducts().get(j).getSpecieApp())) {
                                        coordinates = lumberShop.getCoordinates();
                                        text = "leña";
                                        icon = R.drawable.icon_lumber_brown;
                                    }
                                }
                            }
                        }
                    }
                }
                //Si el punto de referencia (el ultimo seteado o el primero de todos) es nulo entonces se inicializa con primer elemento de array list
                if (lastLatLng == null) {
                    // This runs on the first pass only when no center was given. From then on
                    // every distance in mode 2 is measured from that first element's coordinates.
                    lastLatLng = coordinates;
                }

                //En caso de que se haya encontrado un icono valido
                if (icon != 0) {
                    CustomMarker marker = new CustomMarker(coordinates, view, text, icon);
                    //Si el tipo de carga es 1, entonces no hay center, por lo tanto se calcula la distancia con el coordenadas del gps, sino es con el ultimo center
                    //calculado
                    float[] results = new float[1];
                    // Mode 1 measures from getPosition(), which is the user's location when the
                    // permission is granted and the fixed Santiago point otherwise. Mode 2
                    // measures from lastLatLng.
                    if (loadType == 1) {
                        LatLng userPosition = getPosition();
                        double latitude = userPosition.latitude;
                        double longitude = userPosition.longitude;
                        Location.distanceBetween(latitude, longitude, coordinates.latitude, coordinates.longitude, results);
                    } else {
                        // If lastLatLng is still null here, the distance is not computed and
                        // results[0] stays 0.
                        if (lastLatLng != null) {
                            Location.distanceBetween(lastLatLng.latitude, lastLatLng.longitude, coordinates.latitude, coordinates.longitude, results);
                        }
                    }

                    int distance = Math.round(results[0]);
                    // Points more than 50 km from the reference point are left out. A results[0]
                    // that was never written stays 0.0, so that marker is kept at distance 0.
                    if (distance <= 50000) {
                        // Two points at the same rounded distance would share a key, so the later
                        // one moves to the next metre not held by another point instead of
                        // replacing it. A point added again still replaces itself.
                        while (nearbyMarkers.containsKey(distance) && !nearbyMarkers.get(distance).getPosition().equals(coordinates)) {
                            distance++;
                        }
                        nearbyMarkers.put(distance, marker);
                    }
                }
            }
            int count = 0;
            // nearbyMarkers is keyed by distance in whole metres and sorted ascending, so this
            // walks the closest points first. The count check lets the first 16 keys through
            // (count 0 to 15), not 15.
            for (Object key : nearbyMarkers.keySet()) {
                if (count <= 15) {
                    mClusterManager.addItem(nearbyMarkers.get(key));
                    count++;
                }
            }

        } catch (NullPointerException | OutOfMemoryError e) {
            e.getMessage();
        }
    }

    public void showNearbyMarkers(LatLng center, int zoom) {
        // Below zoom 8 the items already on the map are left as they are.
        if (zoom >= 8) {
            try {
                // The cluster manager and the distance map are both emptied before each reload.
                // Without this, points from earlier camera positions would pile up.
                mClusterManager.clearItems();
                nearbyMarkers.clear();
            } catch (NullPointerException e) {
                e.getMessage();
            }
            addNearbyMarkersToClusterManager(2, center);
            // Calling cluster() redraws the items. This is skipped once after stop is set to true,
            // which happens on a marker click and at startup, and then stop goes back to false.
            if (!stop) {
                if (mClusterManager != null) {
                    mClusterManager.cluster();
                }
            }
            stop = false;
        }
    }

    /**
     * @param location LatLng
     * @param address  String
     */
    public void addAddressMarker(LatLng location, String address) {
        if ("address error".equals(address)) {
            Toast.makeText(context, "No ha ingresado una dirección de Chile", Toast.LENGTH_LONG).show();
        } else {
            // This finds the second comma. For "A 1, Comuna, Region, Chile" the address becomes "A
            // 1, Comuna." When there are fewer than two commas, index is -1, substring throws, and
            // the address is kept unchanged.
            int index = address.indexOf(",", address.indexOf(",") + 1);
            try {
                address = address.substring(0, index) + ".";
            } catch (StringIndexOutOfBoundsException e) {
                e.getMessage();
            }
            try {
                Bitmap scaledBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_pin_search)).getBitmap();
                // The search pin is scaled to 30x50 px.
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 30, 50, false);
                mMap.addMarker(new MarkerOptions().position(location).title("pin_address").snippet(address).icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap)));
            } catch (NullPointerException e) {
                e.getMessage();
            }
            //Mueve la camara con una animacion
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 16);
            mMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(Kerosene kerosene) {
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void centerCameraMap() {
        try {
            if (GeneralHelper.gpsState(context) && context != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(getPosition(), 15);
                mMap.animateCamera(cameraUpdate);
            } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4521121, -70.6557938), 15);
                mMap.animateCamera(cameraUpdate);
            }
        } catch (NullPointerException e) {
            e.getMessage();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4521121, -70.6557938), 15);
            if (mMap != null) {
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Método que solo agrega item a lista universal dependiendo del tipo de gas seleccionado
     *
     * @param object Object
     */
    private void putElementOfSelectedType(Object object) {
        universalList.add(object);
        // The map is keyed by toString(), so two objects with the same string keep only the last
        // one. The info window adapter gets this same map instance.
        universalHashMap.put(object.toString(), object);
    }

    /**
     * Método que llena la lista universal con objetos que pueden ser de tipo kerosene, gas o lumber. Depende del parametro que reciba como parametro
     *
     * @param object Object
     * @param type   int
     */
    public void fillUniversalArrayAndHashMap(ArrayList<Object> object, int type) {
        // Both collections are rebuilt from scratch, and only the elements of the chosen type (1,
        // 2 or 3) are kept.
        universalList.clear();
        universalHashMap.clear();
        try {
            for (int i = 0; i < object.size(); i++) {
                //Si se elige kerosene se agregan solo items de tipo kerosene
                if (type == 1) {
                    if (object.get(i) instanceof Kerosene) {
                        putElementOfSelectedType(object.get(i));
                    }
                }
                //Si se elige gas se añaden solo items de tipo gas
                else if (type == 2) {
                    if (object.get(i) instanceof GasStore) {
                        putElementOfSelectedType(object.get(i));
                    }
                }
                //Si se elige lumber se agregan solo tipos lumberstores
                else if (type == 3) {
                    if (object.get(i) instanceof LumberShop) {
                        putElementOfSelectedType(object.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onClusterInfoWindowClick(Cluster cluster) {

    }

    @Override
    public Collection<CustomMarker> getItems() {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean onClusterItemClick(CustomMarker customMarker) {
        return false;
    }

    ArrayList<String> unitTypes = new ArrayList<>();
    ArrayList<String> specieTypes = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data != null) {
                // typeValue 0 means the list holds species and 1 means units. Any other value,
                // including the default of 3, leaves both filters unchanged.
                int index = data.getIntExtra("typeValue", 3);
                String specieText = "Especies: ";
                String typeText = "Unidades: ";
                if (index == 0) {
                    // The returned list replaces the previous selection, and lumberFilters is
                    // switched on.
                    specieTypes = data.getStringArrayListExtra("selectedItemsList");
                    lumberFilters = 1;
                } else if (index == 1) {
                    unitTypes = data.getStringArrayListExtra("selectedItemsList");
                    lumberFilters = 1;
                }
                //Si el tamaño de especies es mayor a 3 entonces mostrar el texto como "Especies: arbol1, arbol2, arbol3, otros"
                if (specieTypes.size() > 3) {
                    specieText = "Especies: " + specieTypes.get(0) + ", " + specieTypes.get(1) + ", " + specieTypes.get(2) + ", otros";
                } else {
                    if (specieTypes.size() != 0) {
                        for (int i = 0; i < specieTypes.size(); i++) {
                            String concat;
                            if (i != specieTypes.size() - 1) {
                                concat = ", ";
                            } else {
                                concat = "";
                            }
                            specieText = specieText + specieTypes.get(i) + concat;
                        }
                    }
                }

                if (unitTypes.size() > 3) {
                    typeText = "Unidades: " + unitTypes.get(0) + ", " + unitTypes.get(1) + ", " + unitTypes.get(2) + ", otros";
                }
                else {
                    if (unitTypes.size() != 0) {
                        for (int i = 0; i < unitTypes.size(); i++) {
                            String concat;
                            if (i != unitTypes.size() - 1) {
                                concat = ", ";
                            } else {
                                concat = "";
                            }
                            typeText = typeText + unitTypes.get(i) + concat;
                        }
                    }
                }
                // An empty selection is stored as "Todas" so the filter branches treat it as
                // matching everything.
                if (unitTypes.size()==0 && typeText.equals("Unidades: ")) {
                    typeText+="Todas";
                    unitTypes.add("Todas");
                }
                if (specieTypes.size()==0 && specieText.equals("Especies: ")) {
                    specieText+="Todas";
                    specieTypes.add("Todas");
                }

                // The markers are reloaded around the current center with the new filters, as long
                // as the zoom is 8 or more.
                showNearbyMarkers(getCenter(), getZoom());
                MenuComponentsVisibilityManager.setGasAmountContainerText(1, specieText + "\n" + typeText, 2);
                parent.lumberButtonPressed();
            }
        }
    }

    /**
     * Método que redirige a la activity para seleccionar filtros de lumberStores
     *
     * @param arrayList ArrayList
     * @param index     int
     */
    public void goToFilterActivity(ArrayList<String> arrayList, int index) {
        // Request code 2 is the one onActivityResult checks for. The index comes back as
        // typeValue.
        try {
            Intent intent = new Intent(context, ProductTypeSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", arrayList);
            intent.putExtras(bundle);
            intent.putExtra("typeValue", index);
            startActivityForResult(intent, 2);
        } catch (NullPointerException | ActivityNotFoundException e) {
            e.getMessage();
        }
    }


    public void setMainActivity(MainActivity activity) {
        parent = activity;
    }

}
