package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ExpenseItem;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementDetailsSaving;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementRating;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.ServicesMapper;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Pantalla que muestra los datos principales de un movimiento, con algunos de sus
 * datos visibles por debajo de la cabecera, y el resto mediante un PDF que se abre
 * al pulsar el botón de descarga de la barra.
 */
public class MovementDetailsActivity extends BaseActivity {
    /**
     * Intent extra with the movement id. A missing or empty value closes the screen.
     */
    public static final String MOVEMENT_ID_KEY = "movementId";

    /**
     * Campos en los que se dibuja la animación de carga mientras se obtienen los datos del movimiento.
     */
    private TextView toolbarDownloadTextView;
    private ProgressBar progressBar; //Uso en los campos de toolbar_download_textView

    /**
     * Datos de comunicación con el servicio de detalle del movimiento.
     */
    private String movementId;
    /**
     * Set in onCreate to 2 when the cached client has a personal client, otherwise 0. It is sent
     * with the details request.
     */
    private int splitUserFilter;

    /**
     * Datos del detalle del movimiento indicado tras obtenerlos en comunicación.
     */
    private MovementDetails movement;

    /**
     * Datos de comunicación con el servicio de valoración del movimiento.
     */
    private MovementRating movementRating;

    /**
     * Referencias a las vistas.
     */
    private ViewGroup rootLayout;
    private ViewGroup contentLayout;
    private ViewGroup headerLayout;
    private TextView headerTitleTextView;
    private TextView headerSubtitleTextView;
    private TextView headerDescriptionTextView;
    private ImageView headerArrowImageView;
    private ImageView headerIconImageView;
    private ViewGroup item1Layout;
    private TextView item1TitleTextView;
    private TextView item1SubtitleTextView;
    private ViewGroup item2Layout;
    private TextView item2TitleTextView;
    private TextView item2SubtitleTextView;
    private ViewGroup item3Layout;
    private TextView item3TitleTextView;
    private TextView item3SubtitleTextView;
    private TextView productsTextView;
    private RecyclerView productsRecyclerView;
    private LinearLayoutManager productsLayoutManager;
    private LinkableListAdapter productsAdapter;
    private List<LinkableListItem> productsList;
    private TextView totalAmountTitleTextView;
    private TextView totalAmountLabelTextView;
    private TextView totalAmountValueTextView;
    private ViewGroup savingLayout;
    private TextView savingTitleTextView;
    private TextView savingSubtitleTextView;
    private TextView savingMainValueTextView;
    private ViewGroup ratingLayout;
    private RatingBar ratingBar;
    private ViewGroup actionsLayout;
    private ViewGroup actionsPerformingActionLayout;
    private ViewGroup actionsContentLayout;
    private TextView actionsPerformingActionTextView;

    /**
     * Parses the date as it arrives from the details service; outDateFormat is the display
     * pattern.
     */
    private static final SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat outDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Abre el visor de PDF con los movimientos indicados.
     */
    private void createPdf(List<String> movementsSelectedIds) {
        PdfViewerActivity.openMovements(this, movementsSelectedIds);
    }

    /**
     * Ejecuta la comunicación en segundo plano para guardar los datos de valoración.
     */
    private void doCreateMovementsRatingCommunication() {
        MapsAPI call = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);

        // The rating sent is the bar's current value, with today's date in MovementRating's own
        // date format and the movement's operation and establishment ids.
        movementRating = new MovementRating(movement.getOperationId(),
                ratingBar.getRating(),
                null,
                MovementRating.inDateFormat.format(new Date()),
                movement.getEstablishmentId());

        call.saveMovementRating(session.getToken(), movementRating).enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After a successful save the section stays visible but disabled, so the same
                // movement cannot be rated twice from this screen.
                if (response.errorBody() == null && response.isSuccessful()) {
                    //Ahora, los datos de valoración han de estar deshabilitados
                    updateRatingSection(true, false);
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Ejecuta la comunicación en segundo plano para obtener los datos del detalle del movimiento.
     */
    private void doGetMovementsDetailsCommunication() {
        FacturadorAPIv3 call = (FacturadorAPIv3) RestClient.get(RestClient.RestClientType.FACTURADOR_V3);

        call.getMovementDetails(session.getToken(),
                session.getLanguage(),
                movementId,
                splitUserFilter).enqueue(new BaseCallback<MovementDetails>(this) {
            @Override
            public void success(Call<MovementDetails> call, Response<MovementDetails> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    movement = response.body();
                    // A successful response with no body closes the screen. Returning here keeps
                    // updateViews from reading a null movement.
                    if (movement == null) {
                        Common_operations.showCloseActivityDialog(MovementDetailsActivity.this);
                        return;
                    }
                    DebugLog.builder("Datos del movimiento: ").append(movement).toString();

                    TransitionManager.beginDelayedTransition(contentLayout);

                    //Se actualizan las vistas
                    updateLoadingViewsVisibility(false);
                    // Loading is cleared before updateViews so the toolbar title and the content
                    // appear together.
                    updateViews();
                }
            }

            @Override
            public void fail(Call<MovementDetails> call, Throwable t) {
            }
        });
    }

    /**
     * Ejecuta la comunicación en segundo plano para obtener los datos de valoración realizada.
     * La actualización de las vistas depende, además, de si ha obtenido o no datos de valoración.
     */
    private void doGetMovementsRatingCommunication() {
        //Se deben actualizar las secciones para que no tengan ningún dato
        updateRatingSection(false, false);

        MapsAPI call = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);

        //No puede ser hecha esta comunicación sin los parámetros necesarios (token e id de operación)
        if (session.getToken() != null && movement.getOperationId() != null) {
            // The section was hidden first, so without a token or operation id it simply stays
            // hidden. Nothing stale from an earlier movement is shown while the request runs.
            call.getMovementRating(session.getToken(), movement.getOperationId()).enqueue(new BaseCallback<MovementRating>(this, 0, Arrays.asList(412)) {
                @Override
                public void informError(int statusCode, String errorMessage) {
                    super.informError(statusCode, errorMessage);

                    // A 412 status hides the whole rating section and leaves the bar disabled.
                    if (statusCode == 412) {
                        //Se quita toda la información de valoración
                        updateRatingSection(false, false);
                    }
                }

                @Override
                public void success(Call<MovementRating> call, Response<MovementRating> response) {
                    if (response.errorBody() == null && response.isSuccessful()) {
                        movementRating = response.body();
                        if (movementRating == null) {
                            // A null body becomes an empty rating so updateRatingSection can read
                            // getRating(). The bar is enabled only when the rating is 0, meaning
                            // no earlier rating was found.
                            movementRating = new MovementRating();
                        }
                        DebugLog.builder("Datos de la valoración del movimiento: ").append(movementRating).toString();

                        TransitionManager.beginDelayedTransition(contentLayout);

                        //Se actualizan los datos de la valoración
                        //El RatingBar solo se habilita si rating es 0 (no hay valoración previa)
                        updateRatingSection(true, movementRating.getRating() == 0);
                    }
                }

                @Override
                public void fail(Call<MovementRating> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Texto del importe del movimiento o, si no lo hay, del importe del ahorro en negativo.
     */
    private String getAmountStringBasedOnValues() {

        // The movement amount takes priority. Otherwise the saving total is always shown as
        // negative, so 3.5 and -3.5 both give the formatted -3.5. With neither value the result is
        // an empty string.
        if (movement.getAmount() != null) {
            return Common_operations.formatAmount(movement.getAmount().getTotalAmount(), session.getLanguage());
        } else if (movement.getSaving() != null && movement.getSaving().getAmount() != null) {
            return Common_operations.formatAmount(-Math.abs(movement.getSaving().getAmount().getTotalAmount()), session.getLanguage());
        }
        return "";
    }

    /**
     * Muestra la capa sobre el contenido con la indicación de que se está procesando algo asociado
     * al movimiento.
     */
    private void updateActionsLayout(boolean isVisible, String message) {
        updateActionsLayout(isVisible, message, 0);
    }

    /**
     * Actualiza la visibilidad del layout de acciones.
     * Si se indica un retardo, la capa se oculta pasado ese tiempo.
     */
    private void updateActionsLayout(boolean isVisible, String message, int delay) {
        //Los campos de contenido se ocultan tras indicar que se está procesando algo
        actionsContentLayout.setVisibility(View.INVISIBLE);
        // Whatever isVisible is, the content is set invisible and the in-progress panel visible.
        // Only the outer container is shown or hidden.
        actionsPerformingActionLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (message != null) {
            actionsPerformingActionTextView.setText(message);
        }
        TransitionManager.beginDelayedTransition(actionsLayout);

        // The hide is posted to the thread that called this method, which needs a Looper.
        if (delay > 0) {
            //Tras un tiempo, vuelve a cambiar de estado
            new Handler().postDelayed(() -> {
                // Called with no delay, so the hide runs once and does not schedule itself again.
                updateActionsLayout(false, null);
            }, delay);
        }
    }

    /**
     * Muestra los datos de fecha de la operación.
     */
    private void updateDateSectionViews(boolean isVisible) {
        if (isVisible) {
            item1Layout.setVisibility(View.VISIBLE);

            ViewUtils.setTextViewText(item1TitleTextView, getString(R.string.movement_details_date_title));
            try {
                // The date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy. If parsing fails the
                // subtitle keeps its previous text.
                Date dateNotFormatted = inDateFormat.parse(movement.getDate());
                item1SubtitleTextView.setText(outDateFormat.format(dateNotFormatted));
            } catch (Exception e) {
                //No se pone texto en el campo
            }

        } else {
            item1Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra la mayor parte de los datos de la cabecera, según si estará visible o no.
     */
    private void updateHeaderViews(boolean isVisible) {
        if (isVisible) {
            headerLayout.setVisibility(View.VISIBLE);

            ViewUtils.setTextViewText(headerTitleTextView, movement.getTitle());
            ViewUtils.setTextViewText(headerSubtitleTextView, movement.getDetail());
            ViewUtils.setTextViewText(headerDescriptionTextView, ServicesMapper.getTypeLabel(this, movement.getServiceType()));

            if (movement.getImage() != null && !movement.getImage().isEmpty()) {
                Picasso.get().load(movement.getImage()).into(headerIconImageView, null);
                headerIconImageView.setVisibility(View.VISIBLE);
            } else {
                // The icon shows only when the image URL is non-empty. Otherwise it takes no
                // space.
                headerIconImageView.setVisibility(View.GONE);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Actualiza la visibilidad de las vistas según se quiera mostrar el estado de carga o no.
     */
    private void updateLoadingViewsVisibility(boolean isLoading) {
        //Estado visible del contenido, según los procesos de carga
        if (isLoading) {
            //Se muestra la capa de carga en la barra y se oculta el contenido
            progressBar = Common_operations.attachPlaceHolderProgressBar(toolbarDownloadTextView, R.color.agua_marina, 32);
            // The bar attached above is kept in progressBar so the non-loading branch removes that
            // same instance.
            contentLayout.setVisibility(View.GONE);

            setToolbarTitle(getString(R.string.movement_details_loading_movement_text));
        } else {
            //Se quita el estado de carga, se muestra el contenido y se indica el tipo de operación
            Common_operations.removePlaceHolderProgressBar(progressBar);
            contentLayout.setVisibility(View.VISIBLE);
            // This branch reads movement, so it must only run after the details response has set
            // it.
            TrackableActivity.tolog("EXPENSE  movimiento " + movement.toString());

            String serviceTypeLabel = ServicesMapper.getTypeLabel(this, movement.getServiceType());
            setToolbarTitle(getString(R.string.movement_details_activity_screen_title, getAmountStringBasedOnValues(), serviceTypeLabel));
        }
    }

    /**
     * Muestra los datos del PAN, si es que aparecen datos.
     */
    private void updatePanMethodSection(boolean isVisible) {
        if (isVisible) {
            item3Layout.setVisibility(View.VISIBLE);

            ViewUtils.setTextViewText(item3TitleTextView, getString(R.string.movement_details_pan_title));

            // The PAN is shown only when it has at least 6 characters and its first six differ
            // from "000487", ignoring case. Otherwise the row is hidden even when isVisible is
            // true.
            if (movement.getPanId() != null && movement.getPanId().length() >= 6
                    && !movement.getPanId().substring(0, 6).equalsIgnoreCase(Movement.EESS_PAN)) {
                ViewUtils.setTextViewText(item3SubtitleTextView, movement.getPanId());
            } else {
                item3Layout.setVisibility(View.GONE);
            }
        } else {
            item3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra los labels con el importe total pagado.
     */
    private void updatePaymentAmountsSection(boolean isVisible) {
        // Text is set only when visible, and the three total views always share one visibility.
        if (isVisible) {
            ViewUtils.setTextViewText(totalAmountValueTextView, getAmountStringBasedOnValues());
        }

        totalAmountTitleTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        totalAmountLabelTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        totalAmountValueTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Muestra los datos del método de pago con tarjeta.
     */
    private void updatePaymentMethodSection(boolean isVisible) {
        if (isVisible) {
            item2Layout.setVisibility(View.VISIBLE);

            ViewUtils.setTextViewText(item2TitleTextView, getString(R.string.movement_details_payment_title));

            // Shows the card type followed by the last four characters. Example:
            // "4111111111111111" gives the type text plus " (1111)". An empty or null number hides
            // the row.
            if (movement.getCardNumber() != null && !movement.getCardNumber().isEmpty()) {
                //Para la tarjeta se muestra su tipo y, entre paréntesis, los 4 últimos dígitos
                String paymentMethodText = CardValidator.getCardTypeText(movement.getCardNumber())
                        + " (" + movement.getCardNumber().substring(movement.getCardNumber().length() - 4) + ")";
                ViewUtils.setTextViewText(item2SubtitleTextView, paymentMethodText);
            } else {
                item2Layout.setVisibility(View.GONE);
            }
        } else {
            item2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra los datos de los productos, si hay datos; en caso contrario, se ocultan.
     */
    private void updateProductsSection(boolean isVisible) {
        if (isVisible) {
            List<ExpenseItem> items = movement.getItems();
            // A null or empty item list hides both the title and the list.
            if (items != null && !items.isEmpty()) {
                //Se pasan los items a los productos a listar
                productsList.clear();
                // Each item becomes a row with its description and its amount formatted in the
                // session language, with no link.
                for (ExpenseItem item : items) {
                    LinkableListItem listItem = new LinkableListItem(
                            item.getDescription(),
                            Common_operations.formatAmount(item.getAmount(), session.getLanguage()),
                            null);

                    productsList.add(listItem);
                    productsAdapter.notifyDataSetChanged();
                }
                productsTextView.setVisibility(View.VISIBLE);
                productsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                productsTextView.setVisibility(View.GONE);
                productsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            productsTextView.setVisibility(View.GONE);
            productsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra u oculta la sección de valoración y habilita o no el RatingBar.
     */
    private void updateRatingSection(boolean isVisible, boolean enabled) {
        // Enabled state is applied before the visibility check, so a hidden section is also
        // disabled whenever enabled is false.
        ratingBar.setEnabled(enabled);
        if (isVisible) {
            // movementRating must be non-null whenever isVisible is true. When isVisible is false
            // it is never read, so this is safe to call before any rating is loaded.
            ratingBar.setRating((float) movementRating.getRating());

            ratingLayout.setVisibility(View.VISIBLE);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra los datos del ahorro.
     */
    private void updateSavingSection(boolean isVisible) {
        if (isVisible) {
            MovementDetailsSaving saving = movement.getSaving();
            if (saving != null) {

                if ("L".equalsIgnoreCase(saving.getUnit())) {
                    //Formato de número según el idioma de la sesión
                    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(new Locale(session.getLanguage()));
                    DecimalFormat df = new DecimalFormat("0", decimalFormatSymbols);

                    // Scaled by 100 and formatted with the pattern "0", so no decimals are kept,
                    // using the session language's symbols. Example: 0.15 gives "15".
                    String savingLabel = df.format(saving.getSaving() * 100);
                    ViewUtils.setTextViewText(savingSubtitleTextView, getString(R.string.movement_details_activity_saving_subtitle_with_value, savingLabel));
                } else {
                    // A zero saving leaves the subtitle empty rather than showing 0. Any other
                    // value is shown as an absolute amount, so -2.5 and 2.5 read the same.
                    if (saving.getSaving() != 0) {
                        //El ahorro se muestra como importe (en idioma correspondiente)
                        String savingLabel = Common_operations.formatAmount(Math.abs(saving.getSaving()), session.getLanguage());
                        ViewUtils.setTextViewText(savingSubtitleTextView, savingLabel);
                    } else {
                        //Ahorro por defecto, no se muestra el 0, el subtítulo queda vacío
                        ViewUtils.setTextViewText(savingSubtitleTextView, null);
                    }
                }

                // Without an amount the main value keeps whatever text it already had.
                if (saving.getAmount() != null) {
                    ViewUtils.setTextViewText(savingMainValueTextView, Common_operations.formatAmount(saving.getAmount().getTotalAmount(), session.getLanguage()));
                }
            }
        }

        // The layout is shown or hidden even when isVisible is true but there is no saving, in
        // which case the texts are not updated.
        savingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Actualizar toda la vista según los datos del movimiento. Esto es, las vistas serán mostradas y ocultas
     * según el tipo de servicio.
     */
    private void updateViews() {
        TransitionManager.beginDelayedTransition(rootLayout);

        updateHeaderViews(true);
        updateDateSectionViews(true);
        updatePaymentMethodSection(true);
        updatePanMethodSection(true);
        updateProductsSection(true);
        updatePaymentAmountsSection(true);

        // The saving section needs a saving with an amount, a type equal to "Bolsa" ignoring case,
        // and a total strictly above 0. A total of 0 or below hides it.
        boolean showSavingSection = movement.getSaving() != null
                && movement.getSaving().getAmount() != null
                && MovementDetailsSaving.TYPE_BAG.equalsIgnoreCase(movement.getSaving().getType())
                && movement.getSaving().getAmount().getTotalAmount() > 0;
        updateSavingSection(showSavingSection);

        //Al final se decide si mostrar el apartado de valoración
        if (movement.getServiceType() == null) {
            //Sin tipo de servicio se usa la cadena vacía
            movement.setServiceType("");
        }

        // A switch on a null String throws NullPointerException, so a missing service type is
        // replaced with the empty string above. That lands in the default branch, which hides the
        // rating section.
        switch (movement.getServiceType()) {
            case Movement.TYPE_ITV:
            case Movement.TYPE_WASH:
            case Movement.TYPE_PARKING:
            case Movement.TYPE_EESS:
            case Movement.TYPE_SERVICE_AREAS:
                //Solo consulta valoración para estos tipos de servicio
                doGetMovementsRatingCommunication();
                break;
            default:
                updateRatingSection(false, false);
                break;
        }

    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MovementDetailsActivity_trackingName);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_details);

        //Menú seleccionado
        selectedMenuOption = MenuOptions.EXPENSES;

        //Filtro según el tipo de cliente
        splitUserFilter = cache.getClient() != null && cache.getClient().getPersonalClient() != null ? 2 : 0;
        productsList = new ArrayList<>();

        //Se cogen las intent extras para saber el identificador del movimiento
        if (getIntent() != null && getIntent().getExtras() != null) {
            movementId = getIntent().getExtras().getString(MOVEMENT_ID_KEY, null);
            if (movementId == null || movementId.isEmpty()) {
                //No es posible mostrar la vista sin identificador: se muestra el error y se cierra
                Common_operations.showCloseActivityDialog(this);
                return;
            }
        } else {
            Common_operations.showCloseActivityDialog(this);
            return;
        }

        // Views are bound only after the id check. After either early return above every view
        // field stays null, so nothing below may run once the close dialog is shown.
        toolbarDownloadTextView = findViewById(R.id.toolbar_download_textView);
        toolbarDownloadTextView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                if (movement != null && movementId != null && !movementId.isEmpty()) {
                    // The PDF is opened for the id from the loaded details, passed as a
                    // single-item list.
                    createPdf(Collections.singletonList(movement.getId()));
                }
            }
        });

        //Vistas de contenido
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);
        headerLayout = findViewById(R.id.header_layout);
        headerTitleTextView = headerLayout.findViewById(R.id.title_textView);
        headerSubtitleTextView = headerLayout.findViewById(R.id.subtitle_textView);
        headerDescriptionTextView = headerLayout.findViewById(R.id.description_textView);
        headerArrowImageView = headerLayout.findViewById(R.id.arrow_imageView); //Siempre oculta en esta pantalla
        headerIconImageView = findViewById(R.id.header_imageView);

        headerArrowImageView.setVisibility(View.GONE);

        item1Layout = findViewById(R.id.item1_layout);
        item1TitleTextView = item1Layout.findViewById(R.id.title_textView);
        item1SubtitleTextView = item1Layout.findViewById(R.id.subtitle_textView);

        item2Layout = findViewById(R.id.item2_layout);
        item2TitleTextView = item2Layout.findViewById(R.id.title_textView);
        item2SubtitleTextView = item2Layout.findViewById(R.id.subtitle_textView);

        item3Layout = findViewById(R.id.item3_layout);
        item3TitleTextView = item3Layout.findViewById(R.id.title_textView);
        item3SubtitleTextView = item3Layout.findViewById(R.id.subtitle_textView);

        productsTextView = findViewById(R.id.products_title_textView);
        productsRecyclerView = findViewById(R.id.products_recyclerView);
        // The adapter holds this same productsList instance. updateProductsSection must therefore
        // clear and refill it in place, never replace it.
        productsAdapter = new LinkableListAdapter(this, R.layout.movement_product_list_item, productsList);
        productsRecyclerView.setAdapter(productsAdapter);
        productsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        productsRecyclerView.setLayoutManager(productsLayoutManager);

        totalAmountTitleTextView = findViewById(R.id.total_amount_title_textView);
        totalAmountLabelTextView = findViewById(R.id.total_amount_label_textView);
        totalAmountValueTextView = findViewById(R.id.total_amount_value_textView);

        savingLayout = findViewById(R.id.saving_layout);
        savingTitleTextView = findViewById(R.id.saving_title_textView);
        savingSubtitleTextView = findViewById(R.id.saving_subtitle_textView);
        savingMainValueTextView = findViewById(R.id.saving_main_value_textView);

        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = findViewById(R.id.rating_ratingBar);
        // Saves only when fromUser is true. updateRatingSection calls setRating, and without this
        // check each loaded rating would be sent back to the server. A zero rating is never saved.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            //Se guarda el valor introducido si se hizo por el usuario y además no es el 0
            if (fromUser && rating > 0) {
                doCreateMovementsRatingCommunication();
            }
        });

        actionsLayout = findViewById(R.id.performing_action_layout_container);
        actionsContentLayout = actionsLayout.findViewById(R.id.content_layout);
        actionsPerformingActionLayout = actionsLayout.findViewById(R.id.performing_action_layout);
        actionsPerformingActionTextView = actionsLayout.findViewById(R.id.performing_action_textView);

        //Vistas a ocultar inicialmente
        updatePaymentMethodSection(false);
        updatePanMethodSection(false);
        updatePaymentAmountsSection(false);
        updateProductsSection(false);
        updateSavingSection(false);
        // Runs before movementRating exists, which works only because isVisible is false.
        updateRatingSection(false, false);

        //Se muestra el estado de carga
        updateLoadingViewsVisibility(true);

        //Se lanza la comunicación
        doGetMovementsDetailsCommunication();
    }
}
