/*
 * Shows a client's personal data in a form, lets part of it be edited and checked, and reads the
 * edits back into a Client. setContent stores the client, derives isCaixaClient and docid, reloads
 * the nationality list and fills the views. setEnableContent decides what can be edited: email
 * only when isCaixaClient holds, and phones, birth date and nationality only when it does not.
 * Focus-loss listeners keep invalidFields current, and updateContentFromViews copies view values
 * into the client only while that list is empty. The nationality spinner is rebuilt from an
 * asynchronous response whose order depends on docid.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.Nationality;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.PhoneValidator;

import app.ui.fragments.MyProfessionalEmailInfoClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfessionalPersonInfoFragment extends Fragment {

	/**
	 * The arguments bundle stays empty, because all data arrives later through setContent.
	 */
	public static MyProfessionalPersonInfoFragment newInstance(){
		MyProfessionalPersonInfoFragment f = new MyProfessionalPersonInfoFragment();
		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	private FormSpinnerAdapter nationalityAdapter;
	private EditText nameEditText;
	private EditText identityDocumentEditText;
	private EditText emailEditText;
	private ImageView emailInfoImageView;
	private EditText phoneNumberEditText;
	private EditText mobileNumberEditText;
	private EditText birthDateEditText;
	private SpinnerByD nationalitySpinner;
	private View view;

	private Client client;
	/**
	 * Holds the fields whose last focus-loss check failed. addInvalidField checks contains first,
	 * so each field appears at most once, and an empty list is what validateContentChanges reports
	 * as valid.
	 */
	private List<EditText> invalidFields;
	/**
	 * Each map goes from id to description for the spinner. Being a LinkedHashMap, it keeps
	 * insertion order, so the first entry put becomes spinner position 0.
	 */
	private Map<String, String> nationalitiesMap;
	/**
	 * Only ever receives the entry whose id matches the fixed id in the response loop, and it is
	 * never cleared between requests.
	 */
	private Map<String, String> nationalitiesMapNif;
	private Map<String, String> nationalitiesMapWithSpain;
	private Map<String, String> nationalitiesMapWithoutSpain;
	private boolean isCaixaClient;
	private boolean enableContent;
	/**
	 * Stays null until setContent copies the client's document type text; the nationality callback
	 * uses it to choose which list to show.
	 */
	private String docid;

	/**
	 * The error text is only set when the field is not already listed, so a second failure keeps
	 * the first message.
	 */
	private void addInvalidField(String error, EditText editText){
		if(!invalidFields.contains(editText)){
			editText.setError(error);
			invalidFields.add(editText);
		}
	}

	/**
	 * Dashes are stripped from the shown text before comparing, so a stored "19900131" counts as
	 * unchanged against a shown "1990-01-31"; a null stored value is treated as empty.
	 */
	private boolean checkBirthdayChanges(String previous, EditText editText){
		return !(previous == null ? "" : previous)//Fecha nacimiento del cliente
				.equalsIgnoreCase(editText.getText().toString().replace("-", ""));//Cambiada la cadena de '-' a ''
	}

	/**
	 * Null previous values count as empty, so a missing client value and an empty field are equal;
	 * case is ignored.
	 */
	private boolean checkFieldChanges(String previous, EditText editText){
		return !(previous == null ? "" : previous)
				.equalsIgnoreCase(editText.getText().toString());
	}

	/**
	 * The selected display text is mapped back to its key. A null key on either side becomes "",
	 * so the loading placeholder (key null) matches a client with no nationality.
	 */
	private boolean checkSpinnerChanges(Spinner spinner, FormSpinnerAdapter adapter, String previous){
		String value = adapter.getKey((String)spinner.getSelectedItem());
		return !(previous == null ? "" : previous).equalsIgnoreCase(value == null ? "" : value);
	}

	/**
	 * Email only counts when isCaixaClient holds, matching the fields setEnableContent lets the
	 * user edit. Needs both client and views to be set.
	 */
	public boolean checkContentChanges(){
		return checkFieldChanges(client.getTelefonoFijo(), phoneNumberEditText)
				|| checkFieldChanges(client.getTelefonoMovil(), mobileNumberEditText)
				|| checkBirthdayChanges(client.getFechaNacimiento(), birthDateEditText)
				|| checkSpinnerChanges(nationalitySpinner, nationalityAdapter, client.getNacionalidad())
				|| (isCaixaClient && checkFieldChanges(client.getEmail(), emailEditText));
	}

	private void clearErrors(){
		emailEditText.setError(null);
		phoneNumberEditText.setError(null);
		mobileNumberEditText.setError(null);
		birthDateEditText.setError(null);
	}
	/**
	 * Shows a single placeholder entry, then requests the nationality list in the session language
	 * and rebuilds the spinner when it arrives. Both onCreateView and setContent call this, so a
	 * request can run more than once.
	 */
	private void doNationalitiesCommunication(){
		if(getContext() == null){
			return;
		}

		//Mostramos mensaje de carga en el spinner
		nationalitiesMap.clear();

		//Si ya cargo el cliente metemos al map su nacionalidad
		if(client != null && client.getNacionalidadTexto() != null && !client.getNacionalidadTexto().isEmpty()){
			// When the client is already known, its current nationality is the only entry, so the
			// spinner shows it until the full list arrives.
			nationalitiesMap.put(client.getNacionalidad(), client.getNacionalidadTexto());
		}else{
			//Si no hay ninguna nacionalidad mostramos el aviso
			nationalitiesMap.put(null, getString(R.string.loading_dots));
		}


		//Al spinner que hay en pantalla le agregamos datos al Map
		if(getContext() != null){
			nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMap);
			nationalitySpinner.setAdapter(nationalityAdapter);
		}
		// Position 0 is the single entry put just above.
		nationalitySpinner.setSelection(0);

		//Creamos el cliente para el servicio
		CrmAPIv2 clientAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
		Call<List<Nationality>> call = clientAPI.getNacionalidades(SessionData.getInstance(getContext()).getLanguage());

		//Lo introducimos en la cola de tareas del servicio web
		call.enqueue(new BaseCallback<List<Nationality>>(getActivity()) {

			@Override
			public void success(Call<List<Nationality>> apiCall, Response<List<Nationality>> apiResponse) {
				// Only successful responses without an error body are handled; otherwise the
				// spinner keeps the placeholder entry.
				if(apiResponse.errorBody() == null && apiResponse.isSuccessful()) {
					nationalitiesMap.clear();
					Nationality spain = null;
					if (apiResponse.body() != null && !apiResponse.body().isEmpty()) {

						for (Nationality nationality : apiResponse.body()) {
							nationalitiesMap.put(nationality.getId(), nationality.getDescripcion());

							// The entry with this fixed id is kept as spain and also copied into
							// nationalitiesMapNif.
							if (nationality.getId().contentEquals("1efd3535-ec4a-e411-9409-005056b21773")) {
								spain = nationality;
								nationalitiesMapNif.put(nationality.getId(),nationality.getDescripcion());
							}
						}
						// DNI or NIF shows only the spain entry, NIE shows every entry except it,
						// and CIF shows it first followed by the rest; any other docid leaves
						// setNationalityData uncalled.
						if(docid != null){
							if(docid.contentEquals("DNI") || docid.contentEquals("NIF")){
								setNationalityData(nationalitiesMapNif);
							}
							if(docid.contentEquals("NIE")) {

									// For NIE the fixed id is removed from the full map itself
									// before it is shown.
									nationalitiesMap.remove("1efd3535-ec4a-e411-9409-005056b21773");
									setNationalityData(nationalitiesMap);
							}


							if(docid.contentEquals("CIF")) {
								// A fresh map is used so the spain entry, put first, lands at
								// position 0 ahead of the response order.
								nationalitiesMapWithSpain = new LinkedHashMap<>();
                                    nationalitiesMapWithSpain.put(spain.getId(), spain.getDescripcion());
								for (Nationality nationality : apiResponse.body()) {
									if (!(nationality.getId().contentEquals("1efd3535-ec4a-e411-9409-005056b21773"))) {
										nationalitiesMapWithSpain.put(nationality.getId(), nationality.getDescripcion());
									}
								}
								setNationalityData(nationalitiesMapWithSpain);
							}
						}else{
							tolog("DOCUMENTO NULL");
							// With no document type, the ordering matches the CIF case but is
							// built in nationalitiesMap.
							nationalitiesMap.clear();
							nationalitiesMap.put(spain.getId(),spain.getDescripcion());
							for (Nationality nationality : apiResponse.body()) {
								if (!(nationality.getId().contentEquals("1efd3535-ec4a-e411-9409-005056b21773"))) {
									nationalitiesMap.put(nationality.getId(),nationality.getDescripcion());
								}
							}
							setNationalityData(nationalitiesMap);
							nationalitySpinner.setSelection(0);
						}
					}
				}
			}

			@Override
			public void fail(Call<List<Nationality>> apiCall, Throwable throwable) {

			}
		});
	}

	private void removeInvalidField(EditText editText){
		invalidFields.remove(editText);
	}

	/**
	 * Replaces the adapter with one over the given map, then reselects the client's nationality in
	 * the new order.
	 */
	private void setNationalityData( Map<String, String> nationalities){


		if(getContext() != null) {

			nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalities);
			nationalitySpinner.setAdapter(nationalityAdapter);
		}

		setSelectedNationality(client != null ? client.getNacionalidad() : null);
	}


	/**
	 * The position comes from the adapter's lookup of the id; with no client, null is passed.
	 */
	private void setSelectedNationality(String nationalityId){
			nationalitySpinner.setSelection(nationalityAdapter.getKeyPosition(nationalityId));

	}

	/**
	 * Only non-empty client values overwrite a field, so an empty value leaves whatever text the
	 * field already had.
	 */
	private void updateViews(){
		//Si no hay cliente no hacemos nada
		if(client == null){
			return;
		}

		//Nombre y apellidos
		String nameText = "";
		if(client.getNombre() != null && !client.getNombre().isEmpty()) {
			nameText = client.getNombre() + " ";
		}
		if(client.getApellidos() != null && !client.getApellidos().isEmpty()){
			nameText += client.getApellidos();
		}
		if(!nameText.isEmpty()) {
			nameEditText.setText(nameText);
		}

		//Documento de identidad
		if(client.getDocumentoIdentidad() != null && !client.getDocumentoIdentidad().isEmpty()){
			identityDocumentEditText.setText(client.getDocumentoIdentidad());
		}

		//Email
		if(client.getEmail() != null && !client.getEmail().isEmpty()){
			emailEditText.setText(client.getEmail());
		}

		//Telefono fijo
		if(client.getTelefonoFijo() != null && !client.getTelefonoFijo().isEmpty()){
			phoneNumberEditText.setText(client.getTelefonoFijo());
		}

		//Telefono movil
		if(client.getTelefonoMovil() != null && !client.getTelefonoMovil().isEmpty()){
			mobileNumberEditText.setText(client.getTelefonoMovil());
		}

		//Fecha nacimiento
		if(client.getFechaNacimiento() != null && !client.getFechaNacimiento().isEmpty()){
			// The date is parsed with the incoming format and shown with the display format. The
			// Date is also kept as the tag, so updateContentFromViews can format it back without
			// reparsing the text. On a parse failure both are cleared, and the client keeps its
			// original string.
			SimpleDateFormat formatter = new SimpleDateFormat(Client.DATE_FORMAT_IN); //Formato con el que llega
			SimpleDateFormat dateFormatter = new SimpleDateFormat(Client.DATE_FORMAT_OUT); //Formato con el que se muestra
			try {
				Date birthDate = formatter.parse(client.getFechaNacimiento());
				String birthDateStr = dateFormatter.format(birthDate);
				birthDateEditText.setText(birthDateStr);
				birthDateEditText.setTag(birthDate);
			} catch (ParseException e) {
				birthDateEditText.setText(null);
				birthDateEditText.setTag(null);
			}
		}

		//Nacionalidad
		setSelectedNationality(client.getNacionalidad());
	}

	/**
	 * Returns the stored client without applying any view edits.
	 */
	public Client getContent() {
		return client;
	}

	/**
	 * Returns the edited client and keeps the copy taken before the edit as the stored client. If
	 * validation fails, nothing is applied, so the returned client equals the stored one.
	 */
	public Client getViewsContent(){
		Client temp = new Client();
		client.copyTo(temp);

		updateContentFromViews();

		Client r = client;
		client = temp;
		return r;
	}

	public boolean hasEnabledContent(){
		return enableContent;
	}

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);

		// Created here because the listeners and validateContentChanges use it before any content
		// arrives.
		invalidFields = new ArrayList<>();
		docid = null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle bundle) {
		// The view is cached, so later calls return it without rebuilding listeners or maps.
		if(view != null){
			return view;
		}

		view = inflater.inflate(R.layout.fragment_my_professional_person_info, container, false);

		//Objetos del layout
		nameEditText = view.findViewById(R.id.name_editText);
		identityDocumentEditText = view.findViewById(R.id.identity_document_editText);
		emailEditText = view.findViewById(R.id.email_editText);
		emailInfoImageView = view.findViewById(R.id.email_info_imageView);
		phoneNumberEditText = view.findViewById(R.id.phone_number_editText);
		mobileNumberEditText = view.findViewById(R.id.mobile_number_editText);
		birthDateEditText = view.findViewById(R.id.birthday_editText);
		nationalitySpinner = view.findViewById(R.id.nationality_spinner);


		//Cargamos el nombre y el numero de documento siempre deshabilitados
		nameEditText.setEnabled(false);
		identityDocumentEditText.setEnabled(false);

		//Email
		emailEditText.setOnFocusChangeListener((view, hasFocus) -> {
			//Solo evaluamos al perder el foco
			if(!hasFocus){
				EditText editText = (EditText)view;
				String value = editText.getText().toString();

				boolean isValid = true;
				// An empty email passes; only non-empty text must match the EMAIL_ADDRESS pattern.
				if(!value.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches()){
					isValid = false;
				}

				if(!isValid){
					addInvalidField(getString(R.string.email_not_valid_error), editText);
				}else{
					removeInvalidField(editText);
				}
			}
		});

		emailInfoImageView.setOnClickListener(new MyProfessionalEmailInfoClickListener(this));

		//Telefono fijo
		phoneNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus){
				EditText editText = (EditText)view;
				String value = editText.getText().toString();

				PhoneValidator validator = new PhoneValidator(0);
				if(validator.validate(value)){
					removeInvalidField(editText);
				}else{
					addInvalidField(getString(R.string.validator_incorrect_phone), editText);
				}
			}
		});

		//Telefono movil
		mobileNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus){
				EditText editText = (EditText)view;
				String value = editText.getText().toString();

				PhoneValidator validator = new PhoneValidator(1);
				if(validator.validate(value)){
					removeInvalidField(editText);
				}else{
					addInvalidField(getString(R.string.validator_incorrect_mobile), editText);
				}
			}
		});

		//Fecha de nacimiento
		DatePickerDialog.OnDateSetListener dateSet = (view, year, monthOfYear, dayOfMonth) -> {
			final SimpleDateFormat formatter2 = new SimpleDateFormat(Client.DATE_FORMAT_OUT);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH,  monthOfYear);
			calendar.set(Calendar.DATE, dayOfMonth);
			birthDateEditText.setText(formatter2.format(calendar.getTime()));
			birthDateEditText.setTag(calendar.getTime());
		};
		birthDateEditText.setOnClickListener(v -> {
			Calendar calendar = Calendar.getInstance();
			try {
				// The picker opens on the shown date, or else on the client's raw date. Any
				// failure, including a null client or date, falls back to today.
				if(!birthDateEditText.getText().toString().isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat(Client.DATE_FORMAT_OUT);
					calendar.setTime(formatter.parse(birthDateEditText.getText().toString()));
				}else {
					SimpleDateFormat formatter = new SimpleDateFormat(Client.DATE_FORMAT_IN); //Formato con el que llega
					calendar.setTime(formatter.parse(client.getFechaNacimiento()));
				}
			} catch (Exception e) {
				calendar.setTime(new Date());
				e.getMessage();
			}
			DatePickerDialog mPicker = new DatePickerDialog(v.getContext(), dateSet,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			mPicker.show();
		});

		//Nacionalidad


		nationalitiesMap = new LinkedHashMap<>();
		nationalitiesMapNif = new LinkedHashMap<>();
		nationalitiesMapWithSpain = new LinkedHashMap<>();
		nationalitiesMapWithoutSpain = new LinkedHashMap<>();
		//Al spinner que hay en pantalla le agregamos datos al Map
		if(getContext() != null){
			nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMap);
			nationalitySpinner.setAdapter(nationalityAdapter);
		}
		doNationalitiesCommunication();

		return view;
	}

	/**
	 * Setea el contenido del CLIENTE
	 * @param client Cliente con los datos seteados
	 */
	public void setContent(Client client) {
		this.client = client;
		// This flag drives which fields are editable and whether email changes are tracked.
		// setEnableContent is not called here, so the enabled states keep the flag value they had
		// when it last ran.
		this.isCaixaClient = Client.checkClientColective(Client.AGRUPACION_CAIXA, client);
		this.docid = client.getTipoDocumentoTexto();
		tolog("FORM data CLIENT "+client);
		tolog(" FORMdata CLIENT "+client.getTipoDocumentoTexto());
		// setContent needs a non-null client and an inflated view, since both this call and
		// updateViews use the widgets.
		doNationalitiesCommunication();

		//Mostramos los datos personales en pantalla
		updateViews();
	}

	public void setEnableContent(boolean enable){
		setEnableContent(enable, false);
	}

	/**
	 * Nothing is copied while any field is invalid. Email is copied only for isCaixaClient, the
	 * birth date only when the tag holds a Date, and the nationality only when the selection maps
	 * to a non-null key, so the placeholder never overwrites it.
	 */
	public void updateContentFromViews(){
		if(!validateContentChanges()){
			return;
		}

		//Telefono fijo
		client.setTelefonoFijo(phoneNumberEditText.getText().toString());

		//Telefono movil
		client.setTelefonoMovil(mobileNumberEditText.getText().toString());

		//Email
		if(isCaixaClient){
			client.setEmail(emailEditText.getText().toString());
		}

		//Fecha de nacimiento
		SimpleDateFormat formatter = new SimpleDateFormat(Client.DATE_FORMAT_IN);
		if(birthDateEditText.getTag() != null && birthDateEditText.getTag() instanceof Date){
			client.setFechaNacimiento(formatter.format((Date)birthDateEditText.getTag()));
		}

		//Nacionalidad
		if(nationalityAdapter.getKey((String)nationalitySpinner.getSelectedItem()) != null) {
			client.setNacionalidad(nationalityAdapter.getKey((String) nationalitySpinner.getSelectedItem()));
		}
	}

	/**
	 * Requesting focus on the root view can move focus off the field being edited, which runs its
	 * focus-loss check before the list is read.
	 */
	public boolean validateContentChanges(){
		if(view != null) {
			view.requestFocus();
		}
		return invalidFields.isEmpty();
	}

	/**
	 * Email and the other editable fields are enabled on opposite values of isCaixaClient.
	 * Disabling clears the shown errors but leaves invalidFields unchanged, and viewUpdate
	 * refreshes the fields from the client.
	 */
	public void setEnableContent(boolean enable, boolean viewUpdate){
		this.enableContent = enable;

		//Nombre y documento siempre dehabilitados
		//Email

		emailEditText.setEnabled(enable && isCaixaClient);

		//Telefono fijo
		phoneNumberEditText.setEnabled(enable && !isCaixaClient);

		//Telefono movil
		mobileNumberEditText.setEnabled(enable && !isCaixaClient);

		//Fecha de nacimiento
		birthDateEditText.setEnabled(enable && !isCaixaClient);

		//Nacionalidad
		nationalitySpinner.setEnabled(enable && !isCaixaClient);

		if(!enable){
			clearErrors();
		}

		//Actualizo vistas
		if(client != null && viewUpdate){
			updateViews();
		}
	}

	public static void tolog(String text) {
	}

}
