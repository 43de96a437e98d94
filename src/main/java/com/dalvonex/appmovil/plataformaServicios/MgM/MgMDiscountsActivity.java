/*
 * Discount screen that loads member-get-member content from the content API, shows the user's
 * promotion code with its HTML texts and image, and lets the user copy, share or redeem a code.
 * onCreate binds the views, hides the content, shows a loading bar, prefills the code field from
 * an intent extra and flags users in the two restricted groups, then requests the content. The
 * callback stores it in mgmContent, and showdata builds mgmParserData, fills the texts and
 * attaches the listeners. For flagged users, invite and validate open a DoraPopup instead.
 * Validation sends the typed code to the CRM API, shows the reply through MgmScreenToast and then
 * resets the field.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class MgMDiscountsActivity extends BaseActivity {
	/**
	 * Built from mgmContent in showdata. It stays null until content has loaded, and
	 * compartirCodigo reads it.
	 */
	public MgmParserData	mgmParserData;

	private MgmScreenToast	mgmScreenToast;
	private TextView 		tx_mgm_a,tx_mgm_b,tx_mgm_c,tx_mgm_invitar,tx_mgm_e,tx_mgm_validar,tx_mgm_code,tx_dto_introcodetittle;

	private EditText 		edittx_mgm_code;
	private ImageView 		imgamigos,imgcopy;
	private ProgressBar		pbar_mgm_confirmation;

	private MgmContent 		mgmContent;
	private Target 			imageTarget;

	private View 			viewsub,rootView,mgm_copy_view;
	/**
	 * Set once in onCreate. When true, the invite and validate actions open a DoraPopup instead of
	 * running.
	 */
	private Boolean			isdora	=	false;

	private ProgressBar 	progressBar;	//Para la progressbar
	public ImageView 		toolbar_home_imageView;
	/**
	 * Intent extra key that carries a code to prefill the field.
	 */
	public static final String CODELINKKEY	= "code";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgmdiscountsactivity);
		
		toolbar_home_imageView = findViewById(R.id.toolbar_home_imageView);
		toolbar_home_imageView.setVisibility(View.INVISIBLE);
		selectedMenuOption = MenuOptions.PROFILE;

		viewsub = findViewById(R.id.mgm_descuentos_subview);
		rootView = findViewById(R.id.root_view_mgm_descuentos);
		pbar_mgm_confirmation = findViewById(R.id.pbar_mgm_confirmation);
		tx_mgm_a = findViewById(R.id.tx_mgm_a);
		tx_mgm_b = findViewById(R.id.tx_mgm_b);
		tx_mgm_c = findViewById(R.id.tx_mgm_c);
		tx_mgm_invitar = findViewById(R.id.tx_mgm_invitar);
		tx_mgm_e = findViewById(R.id.tx_mgm_e);
		edittx_mgm_code = findViewById(R.id.edittx_mgm_code);
		tx_mgm_validar = findViewById(R.id.tx_mgm_validar);
		tx_dto_introcodetittle = findViewById(R.id.tx_dto_introcodetittle);
		tx_mgm_code = findViewById(R.id.tx_mgm_code);

		int white = getResources().getColor(R.color.white);
		// SRC_IN keeps the background's shape but paints it fully white.
		edittx_mgm_code.getBackground().setColorFilter(white, PorterDuff.Mode.SRC_IN);

		imgamigos = findViewById(R.id.imgamigos);
		imgcopy = findViewById(R.id.imgcopymgm);
		mgm_copy_view = findViewById(R.id.mgm_copy_view);

		mgmScreenToast	=	new MgmScreenToast(this);

		//Ponemos la vista del contenido invisible
		rootView.setVisibility(View.INVISIBLE);
		// Both views stay hidden until showdata reveals them after the content request returns.
		viewsub.setVisibility(View.INVISIBLE);

		//Ponemos el título de la pantalla
		setToolbarTitle(this.getString(R.string.bottom_main_menu_descuentos));

		showbar();	//Se pone el loading
		//Parsear intent
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The "" default covers a missing key, so the check below skips it without a null
			// case.
			String code = getIntent().getExtras().getString(CODELINKKEY,"");
			if (code != null && !code.isEmpty() && code.length() > 0) {
				// Only prefills the field; the user still has to press validate to send it.
				validateIntentCode(code);
			}
		}
		Client client = CachedData.getInstance(this).getClient();
		/* Se comprueba si el usuario pertenece a los colectivos dora */
        if (Client.checkClientColective(Client.AGRUPACION_DORA, client) || Client.checkClientColective(Client.AGRUPACION_LITE, client)) {
			// Either group is enough to restrict the user.
			isdora	=	true;
			TrackableActivity.tolog("mgm  USER Restringed ");
        }
		// Asynchronous; the rest of the screen is set up in its callbacks.
		getPromoDescuentos();	//Cargamos el contenido de la red
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Same handling as onCreate for a later intent sent to this instance: a non-empty code
		// only replaces the field's text.
		if (intent != null && intent.getExtras() != null) {
			String code = intent.getExtras().getString(CODELINKKEY,"");
			if (code != null && !code.isEmpty() && code.length() > 0) {
				validateIntentCode(code);
				
			}
		}
	}

	private void validateIntentCode(String code) {
			edittx_mgm_code.setText(code);
	}

	@Override
	public String getTrackableScreenName() {
        return getLocalClassName();
	}

	/**
	 * Copiamos el código al portapapeles
	 *
	 * @param code
	 */
	private void copyToClipBoard(String code) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("codemgm", code);
		clipboard.setPrimaryClip(clip);
		TrackableActivity.tolog("codigo copiado " + code);
	}

	/**
	 * Compartimos el código de descuentos
	 */

	public void compartirCodigo() {
		// Nothing is shared until both the content and its parser exist, which is only after a
		// successful load.
		if (mgmContent == null || mgmParserData == null) {
			return;
		}

		String codigo	=	mgmContent.getCodigo_promocion();
		String webLink	=	mgmParserData.getStringCompartir();

		Intent 	sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		String promocioUrl	=	"https://app.example/mgm/" + codigo;
		// The shared text is the parser's share string alone.
		sendIntent.putExtra(Intent.EXTRA_TEXT, webLink);
		// NEW_TASK with CLEAR_TOP is set on the send intent; the chooser wraps it with a null
		// title, so the system title is used.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		TrackableActivity.tolog("TEST 9" + promocioUrl);
		startActivity(Intent.createChooser(sendIntent, null));
	}

	/**
	 *  Acciones de inicio
	 */
	public void showbar() {
		// The null check stops a second bar from being attached. showbaroff resets the field so
		// the bar can be attached again.
		if(progressBar==null)
			progressBar = Common_operations.attachPlaceHolderProgressBar(this.backImageView,R.color.agua_marina, 52, 10);
	}
	/**
	 * Also keeps the toolbar home icon hidden, as set in onCreate.
	 */
	public void showbaroff(){
		Common_operations.removePlaceHolderProgressBar(progressBar);
		progressBar = null;
		toolbar_home_imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hacemos efectivo la activación visual del código generado tanto por MGM como por promoción
	 */
	private void showdata() {
		// With null content, as after a failed load, only the reveal at the end runs and the
		// fields keep their layout defaults.
		if(mgmContent!=null) {
			// Without sharing, the whole invite block is hidden and the subview is re-anchored
			// under the toolbar.
			if(!mgmContent.isShare()){
				tx_mgm_a.setVisibility(View.GONE);
				tx_mgm_b.setVisibility(View.GONE);
				imgamigos.setVisibility(View.GONE);
				tx_mgm_c.setVisibility(View.GONE);
				mgm_copy_view.setVisibility(View.GONE);
				tx_mgm_invitar.setVisibility(View.GONE);
				this.findViewById(R.id.linearLayout3).setVisibility(View.GONE);

				ConstraintLayout rootView = (ConstraintLayout) findViewById(R.id.root_view_mgm);
				ConstraintSet set = new ConstraintSet();
				set.clone(rootView);
				// Pins the subview's top to the toolbar's top with a 100 pixel margin. Clearing
				// its bottom stops it from being stretched by the old constraint.
				set.connect(R.id.mgm_descuentos_subview, ConstraintSet.TOP, R.id.toolbar_layout, ConstraintSet.TOP, 100);
				set.clear(R.id.mgm_descuentos_subview, ConstraintSet.BOTTOM);
				set.applyTo(rootView);
				rootView.setConstraintSet(null);
				this.findViewById(R.id.divisorsub).setVisibility(View.VISIBLE);

			}else{
				// Only the sharing case loads the remote image into imgamigos.
				getImage(mgmContent.getUrl_imagen(),imgamigos);
			}

			this.mgmParserData = new MgmParserData(mgmContent);

			mgm_copy_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the code at click time and also stores it in mgmCode before copying it
					// and showing the toast.
					String codigo = mgmContent.getCodigo_promocion();
					mgmCode = codigo;
					copyToClipBoard(codigo);
					mgmScreenToast.showCopyContent();
				}
			});

			String code = mgmContent.getCodigo_promocion();
			tx_mgm_code.setText(code);

			// Ajustar el HTML según la versión de android
			String strtitscreen = mgmParserData.getTitScreen();
			String strsubscreen = mgmParserData.getSubTitScreen();
			String strtitsaldo	= mgmParserData.getTitCodeSaldo();
			String strdessaldo	= mgmParserData.getDesCodeSaldo();

			// API 24+ needs the mode flag, and older versions only have the one-argument call. A
			// null text leaves that view's layout text unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (strtitscreen != null)
					tx_mgm_a.setText(Html.fromHtml(mgmParserData.getTitScreen(), Html.FROM_HTML_MODE_COMPACT));

				if (strsubscreen != null)
					tx_mgm_b.setText(Html.fromHtml(mgmParserData.getSubTitScreen(), Html.FROM_HTML_MODE_COMPACT));

				if (strtitsaldo != null)
					tx_mgm_e.setText(Html.fromHtml(mgmParserData.getTitCodeSaldo(), Html.FROM_HTML_MODE_COMPACT));

				if (strdessaldo != null)
					tx_dto_introcodetittle.setText(Html.fromHtml(mgmParserData.getDesCodeSaldo(), Html.FROM_HTML_MODE_COMPACT));

			} else {
				if (strtitscreen != null)
					tx_mgm_a.setText(Html.fromHtml(mgmParserData.getTitScreen()));

				if (strsubscreen != null)
					tx_mgm_b.setText(Html.fromHtml(mgmParserData.getSubTitScreen()));

				if (strtitsaldo != null)
					tx_mgm_e.setText(Html.fromHtml(mgmParserData.getTitCodeSaldo()));

				if (strdessaldo != null)
				tx_dto_introcodetittle.setText(Html.fromHtml(mgmParserData.getDesCodeSaldo()));

			}

			tx_mgm_invitar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// compartirCodigo is reached only for unrestricted users; restricted users get
					// the invitation variant of the popup.
					if (!isdora) {
						compartirCodigo();
					} else {
						//Popup invitacion no elegible
						DoraPopup doraPopup = new DoraPopup(MgMDiscountsActivity.this,true);
					}
				}
			});

			edittx_mgm_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false keeps the default editor handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The IME done key hides the keyboard and caret without submitting;
						// validation only happens through tx_mgm_validar.
						notkeyboard();

					}
					return false;
				}
			});

			tx_mgm_validar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden first, even for restricted users or an empty field.
					notkeyboard();
					if (!isdora) {
						String code = edittx_mgm_code.getText().toString();

						// An empty field does nothing. getText().toString() does not return null,
						// so the null check never fails.
						if (code != null && !code.isEmpty()) {
							doValidationCode(code);
						}
					} else {
						//POpup de perfil no elegible

						DoraPopup doraPopup = new DoraPopup(MgMDiscountsActivity.this,false);
					}
				}
			});
		}
		// Runs whether or not content loaded, so the screen never stays hidden after showdata.
		rootView.setVisibility(View.VISIBLE);
		viewsub.setVisibility(View.VISIBLE);
		showbaroff();
	}
	public void notkeyboard(){
		InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittx_mgm_code.getWindowToken(), 0);
		// Hides the caret along with the keyboard so the field looks inactive.
		edittx_mgm_code.setCursorVisible(false);
	}

	/**
	 * Obtener una imagen por url con Picasso
	 * @param url
	 * @param img
	 */
	private void getImage(String url, final ImageView img) {
		// A null or empty URL leaves imgamigos with its layout image.
		if(url != null && !url.isEmpty()){
			// Before the view is measured both values are 0, and the image then keeps its own size.
			int altura = img.getMeasuredWidth();
			int anchura = img.getMeasuredHeight();
			String l	="IMAGEN FONDO   " + altura + " " + anchura;
			TrackableActivity.tolog(l);
			RequestCreator ir = Picasso.get().load(url);
			// Resizes only when both measures are positive, so the image is never resized to zero.
			if (altura > 0 && anchura > 0) ir.resize(altura,anchura);
			// Kept in a field because Picasso holds targets weakly, and a local target could be
			// collected before the bitmap arrives.
			imageTarget = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					TrackableActivity.tolog("IMAGEN FONDO ok ");
					img.setImageBitmap(bitmap);
				}
				@Override
				public void onBitmapFailed(java.lang.Exception e, Drawable errorDrawable) {
					// Failure is only logged, and the view keeps its current image.
					TrackableActivity.tolog("IMAGEN FONDO ko ");
				}
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) { }
			};
			ir.into(imageTarget);
		}
	}

	/**
	 * Controlamos los errores
	 */
	private void controlErrors(Response<MgmContent> response) {
		// Every non-success response gets the same default message whatever its code. The content
		// views stay hidden because showdata is not called.
		MCMsgError mc	= null;
		String msgerror	=	this.getResources().getString(R.string.mgm_error_default);
		TrackableActivity.tolog("mgm error code " + response.code());
		showbaroff();
		mc	=	new MCMsgError(this, 996, msgerror,false,true);
	}

	/**
	 * Obtenemos el contenido de los descuentos publicitarios
	 *
	 */
	private void getPromoDescuentos() {
		final ContentAPI api = RestClient.get(RestClient.RestClientType.CONTENT);
		api.getMgMDiscountsScreen(session.getLanguage(),session.getToken()).enqueue(new Callback<MgmContent>() {
			@Override
			public void onFailure(Call<MgmContent> call, Throwable t) {
				TrackableActivity.tolog("MGM CONTENIDO" + t);
				showbaroff();
				showdata();
				mgmScreenToast.showErrorContent();
			}

			@Override
			public void onResponse(Call<MgmContent> call, Response<MgmContent> response) {
				// Only HTTP 200 counts as success, so other 2xx codes go to controlErrors. A null
				// body still reaches showdata and only reveals the views.
				if (response != null && response.errorBody() == null && response.code() == 200) {
					mgmContent = response.body();
					showdata();
				} else if (response != null) {
					controlErrors(response);
				}
			}
		});
	}

	/**
	 * Iniciamos las activaciones de vistas previas a la doValidationCode
	 */
	private void initValidationviews(){
		// Swaps the field text for a progress string. The typed code must already be captured, as
		// in tx_mgm_validar's listener.
		tx_mgm_validar.setTextColor(getResources().getColor(R.color.agua_marina));
		edittx_mgm_code.setText(R.string.mgm_estitx_validation);
		pbar_mgm_confirmation.setVisibility(View.VISIBLE);

		edittx_mgm_code.setCursorVisible(false);
	}

	/**
	 * Validación del código en la red para su activación
	 *
	 * @param code
	 */
	private void doValidationCode(String code) {
		// Runs before the request so the progress UI is visible while it is pending.
		initValidationviews();
		final CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
		api.getMgMDiscountsConfirmation(session.getToken(),session.getLanguage(),code).enqueue(new Callback<MgMConfirmation>() {
			@Override
			public void onFailure(Call<MgMConfirmation> call, Throwable t) {
				String l= "MGM CONFIRMACION fail " + t.toString();
				TrackableActivity.tolog(l);
				mgmScreenToast.showErrorContent();
				endvalidationviews();
			}

			@Override
			public void onResponse(Call<MgMConfirmation> call, Response<MgMConfirmation> response) {
				if(response != null && response.code()==200 && response.errorBody()==null){
					TrackableActivity.tolog("MGM CONFIRMACION " + response.toString());
					TrackableActivity.tolog("MGM CONFIRMACION " + response.body());
					TrackableActivity.tolog("MGM CONFIRMACION " + response.raw().headers());
					TrackableActivity.tolog("MGM CONFIRMACION " + response.raw().request());
					MgMConfirmation conf = response.body();
					// A 200 with an empty body shows nothing, but the views are still reset below.
					if(conf!=null){
						TrackableActivity.tolog("MGM CONFIRMACION " + "result" + conf.getTextosPromocion());
						mgmScreenToast.showConfirmationContent(conf.getTextosPromocion());
					}
				}else{
					mgmScreenToast.showErrorContent();
				}
				// Runs on both success and error replies, so the progress state never persists.
				endvalidationviews();
			}
		});
	}
	private void endvalidationviews() {
		tx_mgm_validar.setTextColor(getResources().getColor(R.color.white));
		pbar_mgm_confirmation.setVisibility(View.INVISIBLE);
		// Clears the progress string, so each validation starts from an empty field.
		edittx_mgm_code.setText("");
		edittx_mgm_code.setCursorVisible(false);
	}
}
