/*
 * Shows one vehicle in a form that can be viewed, edited, created or deleted, sends changes
 * through CrmAPIv2 and returns the outcome to the calling screen. onCreate reads an optional
 * vehicle as JSON from the intent extras, wires the views and fills three spinners. It then either
 * builds a one-entry Obe list from the extras or requests the list from the server. The screen
 * moves between READ_ONLY, EDITABLE and SAVING through updateViewsBasedOnState, and the toolbar
 * edit button drives those steps via onEditButtonClick. On save, the form is compared with the
 * loaded vehicle, validated, pattern-checked and posted; a successful reply is serialized into the
 * result intent with RESULT_OK.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.RegistrationVehiclesDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class VehicleDetailsActivity
        extends BaseActivity
{
	/**
	 * Intent extra key for the vehicle as a JSON string, used both in the incoming intent and in
	 * the result that returnResult sends back.
	 */
	public static final String VEHICLE_KEY = "selectedVehicle";
	/**
	 * Extra key for a boolean; when true, onCreate builds the device list from ORIGIN_OBE instead
	 * of calling the server.
	 */
	public static final String ORIGIN_KEY = "originKey";
	/**
	 * Result extra, set to true only after a successful delete.
	 */
	public static final String DELETE_FLAG = "deleteFlag";
	/**
	 * Extra key for the Obe id to preselect; onCreate expects it whenever ORIGIN_KEY is present.
	 */
	public static final String ORIGIN_OBE = "originObe";

	/**
	 * Container whose children get a ChangeBounds transition on every state change.
	 */
	private ViewGroup contentLayout;
	/**
	 * Attached during SAVING and kept here so the READ_ONLY branch and the 400 error dialog can
	 * remove it.
	 */
	private ProgressBar savingProgressBar;

	private TextView toolbarCancelTextView;
	private TextView toolbarEditTextView;

	private EditText brandEditText;
	private EditText modelEditText;
	private EditText registrationEditText;
	private EditText itvLastResultEditText;
	private EditText itvLastDateEditText;
	private EditText registrationYearEditText;

	private SpinnerByD vehicleTypeSpinner;
	private SpinnerByD fuelTypeSpinner;
	private SpinnerByD deviceSpinner;

	private TextView fuelTypeTextView;
	private TextView deviceTextView;

	private TextView legalConditionsInfoTextView;
	private Button removeButton;

	private FormSpinnerAdapter vehicleTypeAdapter;
	private FormSpinnerAdapter fuelTypeAdapter;
	private FormSpinnerAdapter deviceAdapter;

	/**
	 * Vehicle loaded from the intent or last saved. Null means a new vehicle is being created,
	 * which selects create over modify, keeps the remove button hidden and makes cancel leave the
	 * screen.
	 */
	private Vehicle vehicle;
	/**
	 * Backing list for the device spinner; onCreate creates it empty and the server callback
	 * refills it in place.
	 */
	private List<Obe> obesList;
	private boolean originObes;

	/**
	 * Becomes true once a usable Obe list exists, either a server reply with at least one eligible
	 * entry or the ORIGIN_OBE entry. Under isVerifyObe, validation refuses to save until it is
	 * set, and while it is false buildVehicleFromViews keeps the existing Obe id.
	 */
	private boolean obesCallCompleted;
	/**
	 * Mirrors the last value passed to setEnableContent and is exposed by hasEnabledContent.
	 */
	private boolean enableContent;
	private String defaultObeId;   // obe preseleccionado

	/**
	 * Last state applied by updateViewsBasedOnState; onEditButtonClick and onBackPressed branch on
	 * it.
	 */
	private States currentState;

	/**
	 * Builds a fresh Vehicle from the form. A null id leaves the id unset, as on creation. Empty
	 * brand and model stay unset, and empty ITV fields become null. A year that is empty or "0"
	 * becomes null, so "0" typed by the user is sent as no year. Spinner selections are mapped
	 * from display text back to their keys, so the "-" row yields null.
	 */
	private Vehicle buildVehicleFromViews(String id)
	{
		Vehicle vehicle = new Vehicle();

		if(id != null) vehicle.setId(id);
		if(!brandEditText.getText().toString().isEmpty()) vehicle.setBrand(brandEditText.getText().toString());
		if(!modelEditText.getText().toString().isEmpty()) vehicle.setModel(modelEditText.getText().toString());
		vehicle.setFuelType(fuelTypeAdapter.getKey((String) fuelTypeSpinner.getSelectedItem()));
		String itvLastResult = itvLastResultEditText.getText().toString();
		vehicle.setItvResult(itvLastResult.isEmpty()? null : itvLastResult);
		String itvLastDate = itvLastDateEditText.getText().toString();
		vehicle.setLastItvDate(itvLastDate.isEmpty() ? null : itvLastDate);
		vehicle.setType(vehicleTypeAdapter.getKey((String) vehicleTypeSpinner.getSelectedItem()));
		String registrationYear = registrationYearEditText.getText().toString();
		// The "0" check matches updateViews and checkContentChanges, which both treat a stored "0"
		// as no year.
		vehicle.setRegistrationYear(registrationYear.isEmpty() || registrationYear.equals("0")? null : registrationYear);
		// La matricula va en mayusculas
		vehicle.setRegistration(registrationEditText.getText().toString().toUpperCase());
		// The device id has three cases. A selected key wins. Otherwise, while the Obe list has
		// not loaded, the loaded vehicle's Obe id is kept so that a save made before the server
		// replies does not drop the link. In every other case null clears it.
		if (deviceAdapter.getKey((String) deviceSpinner.getSelectedItem()) != null) {
			vehicle.setIdObe(deviceAdapter.getKey((String) deviceSpinner.getSelectedItem()));
		} else if(this.vehicle != null && !obesCallCompleted) {
			vehicle.setIdObe(this.vehicle.getIdObe());
		} else {
			vehicle.setIdObe(null);
		}

		return vehicle;
	}

	/**
	 * Returns true if any editable field differs from the loaded vehicle, or from an empty Vehicle
	 * when creating. The || chain stops at the first difference. A stored year of null or "0" is
	 * compared as empty, matching what updateViews displays. The ITV fields are not compared
	 * because setEnableContent never enables them.
	 */
	private boolean checkContentChanges()
	{
		Vehicle defaultVehicle = (vehicle == null) ? new Vehicle() : vehicle;
		return ( (checkEditTextChanges(brandEditText, defaultVehicle.getBrand(), "la marca")) ||
				(checkEditTextChanges(modelEditText, defaultVehicle.getModel(), "el modelo")) ||
				(checkEditTextChanges(registrationEditText, defaultVehicle.getRegistration(), " la matr\u00edcula")) ||
				(checkEditTextChanges(registrationYearEditText,
									  (defaultVehicle.getRegistrationYear() == null || defaultVehicle.getRegistrationYear().equals("0")) ? null : defaultVehicle.getRegistrationYear(),
									  "el a\u00F1o de matriculaci\u00f3n"))||
				(checkSpinnerChanges(vehicleTypeSpinner, vehicleTypeAdapter, defaultVehicle.getType(), "el tipo de veh\u00edculo"))||
				(checkSpinnerChanges(fuelTypeSpinner, fuelTypeAdapter, defaultVehicle.getFuelType(), "el tipo de combustible"))||
				(checkSpinnerChanges(deviceSpinner, deviceAdapter, defaultVehicle.getIdObe(), "el obe asociado")));
	}

	/**
	 * A null original is treated as "", and the comparison ignores case. For example, changing
	 * only "abc" to "ABC" in the registration counts as no change.
	 */
	private boolean checkEditTextChanges(EditText editText, String originalString, String thingToChange)
	{
		boolean change = false;

		if(originalString == null) originalString = "";

		if(!editText.getText().toString().equalsIgnoreCase(originalString)) change = true;

		return change;
	}

	/**
	 * Trims and uppercases before matching, so "1234abc " is checked as "1234ABC". Accepted shapes
	 * are: one or two letters, four digits, then one or two letters; one or two letters followed
	 * by six digits; or four digits followed by three letters. A space left inside the text fails
	 * every pattern.
	 */
	private boolean checkRegistration(String registration)
	{
		// Limpiar
		registration = registration.trim();
		registration = registration.toUpperCase();
		TrackableActivity.tolog("VEHICLE REGISTRATION CHECK "+ registration);

		boolean check = false;

		// Examples: "M1234AB" and "M1234A" match here, and "AB1234CD" matches regex3.
		String regex1= "(^[A-Z]\\d{4}[A-Z]{2}$)|(^[A-Z]\\d{4}[A-Z]$)";
		String regex3 = "(^[A-Z]{2}\\d{4}[A-Z]{2}$)|(^[A-Z]{2}\\d{4}[A-Z]$)";
		// Examples: "M123456" and "AB123456" match.
		String regex5  = "(^[A-Z]\\d{6}$)|(^[A-Z]{2}\\d{6}$)";
		String regex7 = "^\\d{4}[A-Z]{3}$"; //  no válida si quedan espacios


		if(registration.matches(regex1)||registration.matches(regex3)||registration.matches(regex5)||registration.matches(regex7))
		{
			check =true;
			TrackableActivity.tolog("VEHICLE REGISTRATION Matr\u00edcula B v\u00e1lida");
		}
		else
		{
			check = false;
			TrackableActivity.tolog("VEHICLE REGISTRATION Matr\u00edcula B inv\u00e1lida");
		}
		return check;
	}

	/**
	 * Maps the selected display text back to its key. A null key (the "-" row) and a null original
	 * both become "", so a vehicle with no type and "-" selected is not a change. Keys are
	 * compared without regard to case.
	 */
	private boolean checkSpinnerChanges(Spinner spinner, FormSpinnerAdapter adapter, String originalString, String thingToChange)
	{
		String selectedItemString = adapter.getKey((String) spinner.getSelectedItem());
		boolean change = false;

		if(originalString == null) originalString = "";
		if(selectedItemString == null) selectedItemString = "";

		if(!(originalString.equalsIgnoreCase(selectedItemString))) change = true;

		return change;
	}

	/**
	 * Makes two substrings of the legal info text clickable. One opens the legal conditions popup
	 * and the other opens the privacy policy PDF. The legal link text is found by exact match and
	 * the privacy text without regard to case. A text that is not found (index -1) leaves that
	 * part as plain text.
	 */
	private void configureLegalConditionsInfoTextView()
	{
		ClickableSpan legalConditionsLink, privacyPolicyLink;
		String infoText, privacyPolicyText, legalConditionsLinkText;
		SpannableString spannableString;
		int indexStart, indexEnd;

		infoText = getString(R.string.vehicle_legal_conditions_complete_text);
		privacyPolicyText = getString(R.string.privacy_policy);
		legalConditionsLinkText = getString(R.string.vehicle_legal_conditions_first_link);
		spannableString = new SpannableString(Html.fromHtml(infoText));

		legalConditionsLink = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				openLegalConditionsPopup();
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.agua_marina));
			}
		};

		privacyPolicyLink = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// Drops any input events still queued for the view before the PDF screen is
				// started.
				widget.cancelPendingInputEvents();
				new UserConditionsHandler(VehicleDetailsActivity.this, UserConditionsHandler.PRIVACY_POLICY, UserConditionsHandler.PREMIUM).startPdfActivity();
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.agua_marina));
			}
		};

		indexStart = infoText.indexOf(legalConditionsLinkText);
		if(indexStart != -1)
		{
			indexEnd = indexStart + legalConditionsLinkText.length();
			spannableString.setSpan(legalConditionsLink, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		indexStart = infoText.toLowerCase().indexOf(privacyPolicyText.toLowerCase());
		if(indexStart != -1)
		{
			indexEnd = indexStart + privacyPolicyText.length();
			spannableString.setSpan(privacyPolicyLink, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		legalConditionsInfoTextView.setLinkTextColor(getResources().getColor(R.color.agua_marina));
		legalConditionsInfoTextView.setText(spannableString);
		// LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links do
		// not respond.
		legalConditionsInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Deletes the loaded vehicle by id, so vehicle must be non-null; only the remove button calls
	 * this. 409 is handed to BaseCallback as a listed code, and informError shows a dialog for it
	 * that returns to READ_ONLY when confirmed.
	 */
	final void deleteVehicleCommunication()
	{
		Call<ResponseBody> call;
		CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
		call = api.deleteVehicle(session.getToken(), vehicle.getId());
		// Entering SAVING before the request is queued blocks back navigation and hides the edit
		// controls while the delete is in flight.
		updateViewsBasedOnState(States.SAVING);

		BaseCallback<ResponseBody> callback	= new BaseCallback<ResponseBody>(this, 0, Collections.singletonList(409)) {
			@Override
			public void informError(int code, String errorMsg)
			{
				super.informError(code, errorMsg);
				if (code == 409) {
					NotificationDialog notificationDialog = new NotificationDialog(VehicleDetailsActivity.this) {
						@Override
						public void onConfirmClick()
						{
							updateViewsBasedOnState(States.READ_ONLY);
							dismiss();
						}

						@Override
						public void onCancelClick()
						{

						}
					};
					notificationDialog.setMessages(getString(R.string.vehicle_with_reservations_associated), getString(R.string.accept), null);
					notificationDialog.show();
				}
			}

			@Override
			public void success(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				// A clean success returns RESULT_OK with DELETE_FLAG and the deleted vehicle's
				// JSON, which finishes the screen. Any other reply shows an info message and
				// returns to READ_ONLY.
				if(response.errorBody() == null && response.isSuccessful()) {
					updateViewsBasedOnState(States.READ_ONLY);
					returnResult(true);
				} else {
					Common_operations.makeInfoMessage(VehicleDetailsActivity.this, getString(R.string.toast_no_vehicle_registration_deleted), false);
					updateViewsBasedOnState(States.READ_ONLY);
				}
			}

			@Override
			public void fail(Call<ResponseBody> call, Throwable throwable)
			{

			}
		};

		call.enqueue(callback);
	}

	/**
	 * Rebuilds the device adapter on every call. With loadingList, only a placeholder row under
	 * the null key is shown. Otherwise the list has "-" under null plus one row per Obe labelled
	 * with its alias, or else with its promotion name prefixed by "PAN - " when a PAN exists.
	 * Example: id "7", no alias, PAN "123", promotion "P" gives the row "123 - P". Obes with
	 * neither label are skipped, and a repeated id overwrites the earlier row.
	 */
	private void fillDeviceSpinner(boolean loadingList)
	{
		Map<String, String> accessModes = new HashMap<>();

		// Insercion del -
		if(loadingList) {
			accessModes.put(null, getString(R.string.loading_devices_text));
		} else  {
			accessModes.put(null, "-");

			if (obesList != null && !obesList.isEmpty()) {
				for (Obe curObe : obesList)
				{
					if(curObe.getAlias() != null) accessModes.put(curObe.getId(), curObe.getAlias());
					else if(curObe.getPromotionName() != null) accessModes.put(curObe.getId(), (curObe.getPan() != null ? curObe.getPan() + " - " : "") + curObe.getPromotionName());
				}
			}
		}

		deviceAdapter = new FormSpinnerAdapter(this, accessModes);
		deviceSpinner.setAdapter(deviceAdapter);
		// Preselects the vehicle's Obe, or defaultObeId when creating; a key that is not found
		// (-1) falls back to position 0.
		int vehiclePosition;
		// Seleccion de opcion
		if(vehicle != null) vehiclePosition = deviceAdapter.getKeyPosition(vehicle.getIdObe());
		else vehiclePosition = deviceAdapter.getKeyPosition(defaultObeId);
		deviceSpinner.setSelection(vehiclePosition == -1 ? 0 : vehiclePosition);
	}

	/**
	 * Keeps only Obes that allow vehicles, have an id and have an alias or promotion name, which
	 * are the fields fillDeviceSpinner needs to show a row. A null list yields an empty list.
	 */
	private List<Obe> filterAvailableObes(List<Obe> list) {
		ArrayList<Obe> filteredObes = new ArrayList<>();
		if (list != null) for (Obe curObe : list) {
			if (curObe.isVehiclesAllowed()
					&& curObe.getId() != null
					&& (curObe.getAlias() != null || curObe.getPromotionName() != null)) {
				filteredObes.add(curObe);
			}
		}
		return filteredObes;
	}

	/**
	 * Fixed fuel options whose keys are the codes stored in Vehicle; the null key shows "-". An
	 * unknown stored code selects position 0.
	 */
	private void fuelTypeSpinner()
	{
		Map<String,String> accessModes = new HashMap<>();
		int vehiclePosition;

		accessModes.put(null, "-");
		accessModes.put("DS", "Diesel");
		accessModes.put("ELEC", "El\u00e9ctrico");
		accessModes.put("GS", "Gasolina");
		accessModes.put("HIB", "Hibrido");

		fuelTypeAdapter = new FormSpinnerAdapter(this, accessModes);
		fuelTypeSpinner.setAdapter(fuelTypeAdapter);

		if(vehicle != null) {
			vehiclePosition = fuelTypeAdapter.getKeyPosition(vehicle.getFuelType());
			fuelTypeSpinner.setSelection(vehiclePosition != -1 ? vehiclePosition : 0);
		} else {
			fuelTypeSpinner.setSelection(0);
		}
	}

	/**
	 * Requests the active Obes for the session. A clean reply with eligible entries replaces
	 * obesList and sets obesCallCompleted. A clean reply with none leaves both untouched but still
	 * redraws the spinner without the loading row. A 400 empties the list and redraws without
	 * setting the flag. Any other unsuccessful reply shows a dialog through
	 * showCloseActivityDialog.
	 */
	private void getObesListCommunication()
	{
		Call<List<Obe>> call;
		CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
		call = api.getObes(session.getToken(), session.getLanguage(), Obe.STATUS_ACTIVE, true);

		BaseCallback<List<Obe>> callback = new BaseCallback<List<Obe>>(VehicleDetailsActivity.this)
		{
			@Override
			public void informError(int code, String errorMsg)
			{
				if(code == 400) {
					obesList.clear();
					fillDeviceSpinner(false);
				}
			}

			@Override
			public void success(Call<List<Obe>> call, Response<List<Obe>> response)
			{
				if(response.errorBody() == null && response.isSuccessful()) {
					List<Obe> availableObes = filterAvailableObes(response.body());
					if(!availableObes.isEmpty()) {
						obesCallCompleted = true;
						obesList.clear();
						obesList.addAll(availableObes);
					}
					fillDeviceSpinner(false);
				} else {
					Common_operations.showCloseActivityDialog(VehicleDetailsActivity.this, "Se ha producido un error al intentar recuperar los obes del usuario");
				}
			}

			@Override
			public void fail(Call<List<Obe>> call, Throwable throwable)
			{

			}
		};

		call.enqueue(callback);
	}

	/**
	 * Handles the toolbar action. In READ_ONLY it enables the form and switches to EDITABLE. In
	 * EDITABLE with no changes, it returns to READ_ONLY without a request. With changes that fail
	 * validation, it stays editable with the error shown. Valid changes go through the
	 * registration pattern check before saving. In SAVING it does nothing.
	 */
	private void onEditButtonClick()
	{
		if(currentState == States.EDITABLE) {
			if (checkContentChanges()) {
				if (validateContent()) {

					// CONTROL DE LA MATRICULA
					String content="";
					// The text checked always ends up being the field's current text, because the
					// stored registration is kept only when it already equals it.
					if (vehicle ==null || vehicle.getRegistration() == null ) {
						content = String.valueOf(registrationEditText.getText());
					}
					else {
						content = vehicle.getRegistration();
						if (content.contentEquals((String.valueOf(registrationEditText.getText()))) == false) {
							content = String.valueOf(registrationEditText.getText());
						}
					}

					// A failing pattern does not start the save here; the path that starts it is
					// OnConfirmationVehicleRegistration when that receives true.
					if (checkRegistration(content) == false) {
						TrackableActivity.tolog("VEHICLE REGISTRATION check Matr\u00edcula  inv\u00e1lida show popup "+content );
						RegistrationVehiclesDialog notificationDialog = new RegistrationVehiclesDialog(VehicleDetailsActivity.this);
					}
					else {
						TrackableActivity.tolog("VEHICLE REGISTRATION check Matr\u00edcula  v\u00e1lida show popup " + content);
						updateViewsBasedOnState(States.SAVING);
						boolean onCreationVehicle = (vehicle == null);
						doCreateOrUpdateVehicleCommunication(onCreationVehicle);
						// Fields are disabled after the request is queued; the 400 dialog in
						// doCreateOrUpdateVehicleCommunication enables them again.
						setEnableContent(false);
					}
				}
			} else {
				updateViewsBasedOnState(States.READ_ONLY);
				setEnableContent(false);
			}
		} else if(currentState == States.READ_ONLY) {
			setEnableContent(true);
			updateViewsBasedOnState(States.EDITABLE);
		}
	}

	/**
	 * Shows a dialog with a loading text at once, then fetches the content. The dialog's messages
	 * are replaced with the first item's title and description. An empty list, an unsuccessful
	 * reply or a network failure shows a generic error instead. The dialog variable is captured by
	 * the callback, so it must stay effectively final.
	 */
	private void openLegalConditionsPopup()
	{
		ContentAPI api;
		SimpleTextDialog dialog;

		api = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
		dialog = new SimpleTextDialog(this) {
			@Override
			public void onConfirmClick()
			{
				dismiss();
			}

			@Override
			public void onCancelClick()
			{

			}
		};
		dialog.setMessages(getString(R.string.retrieving_content_text), getString(R.string.retrieving_content_from_server_text), getString(R.string.accept), null);
		dialog.show();
		api.getScreenSlidesInfo("vehicleEntity", "g11", session.getLanguage()).enqueue(new BaseCallback<List<ScreenSlideInfo>>(this) {
			@Override
			public void fail(Call<List<ScreenSlideInfo>> call, Throwable throwable)
			{
				dialog.setMessages(getString(R.string.ErrorActivity), getString(R.string.vehicle_entities_error_message), getString(R.string.accept), null);
			}

			@Override
			public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response)
			{
				if(response.errorBody() == null && response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
					ScreenSlideInfo screenSlideInfo = response.body().get(0);
					dialog.setMessages(screenSlideInfo.getTitle(), screenSlideInfo.getDescription(), getString(R.string.accept), null);
				} else {
					dialog.setMessages(getString(R.string.ErrorActivity), getString(R.string.vehicle_entities_error_message), getString(R.string.accept), null);
				}
			}
		});
	}

	/**
	 * Reuses the launching intent as the result, so the caller gets its own extras back plus the
	 * current vehicle as JSON under VEHICLE_KEY. After a save this is the vehicle just built;
	 * after a delete it is the one loaded.
	 */
	private void returnResult(boolean deleteFlag)
	{
		Intent intent = getIntent();
		String jsonVehicle = new Gson().toJson(vehicle);
		intent.putExtra(VEHICLE_KEY, jsonVehicle);
		if(deleteFlag) intent.putExtra(DELETE_FLAG, true);
		setResult(Activity.RESULT_OK, intent);
		supportFinishAfterTransition();
	}

	/**
	 * The ITV fields are always disabled, whatever the flag is, because the form only displays
	 * them.
	 */
	private void setEnableContent(boolean enableness)
	{
		enableContent = enableness;
		brandEditText.setEnabled(enableness);
		modelEditText.setEnabled(enableness);
		registrationEditText.setEnabled(enableness);
		itvLastResultEditText.setEnabled(false);
		itvLastDateEditText.setEnabled(false);
		registrationYearEditText.setEnabled(enableness);
		deviceSpinner.setEnabled(enableness);
		vehicleTypeSpinner.setEnabled(enableness);
		fuelTypeSpinner.setEnabled(enableness);
	}

	/**
	 * Shows the edit/save control only when the caller allows it and the app configuration exists
	 * and permits changing registration numbers; a null configuration hides it.
	 */
	private void updateToolbarEditTextViewVisibility(boolean viewableByStatus)
	{
		boolean visible;

		visible = viewableByStatus;
		visible = visible && (cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeRegistrationNumber());
		toolbarEditTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies the loaded vehicle into the text fields and does nothing when creating. Spinner
	 * selections are not set here. The cancel action uses this to restore typed text. A year of
	 * null or "0" is shown as empty.
	 */
	private void updateViews()
	{
		if(vehicle == null) return;
		brandEditText.setText(vehicle.getBrand());
		modelEditText.setText(vehicle.getModel());
		registrationEditText.setText(vehicle.getRegistration());
		itvLastResultEditText.setText(vehicle.getItvResult());
		itvLastDateEditText.setText(vehicle.getLastItvDate());
		if(vehicle.getRegistrationYear() != null && !vehicle.getRegistrationYear().equals("0")) {
			registrationYearEditText.setText(vehicle.getRegistrationYear());
		} else {
			registrationYearEditText.setText("");
		}
	}

	/**
	 * Records the state and animates the layout change. EDITABLE shows save and cancel, shows
	 * remove only for a vehicle with an id, and hides the back icon. SAVING hides the keyboard,
	 * cancel, remove and the bottom menu, and attaches a progress bar over the back icon.
	 * READ_ONLY restores the edit label, the back icon and the bottom menu and removes the
	 * progress bar.
	 */
	private void updateViewsBasedOnState(States state)
	{
		InputMethodManager imm;

		currentState = state;
		TransitionManager.beginDelayedTransition(contentLayout, new ChangeBounds());

		switch(state) {
			case EDITABLE:
			{
				toolbarEditTextView.setText(R.string.save);
				updateToolbarEditTextViewVisibility(true);
				toolbarCancelTextView.setText(R.string.cancel);
				toolbarCancelTextView.setVisibility(View.VISIBLE);
				removeButton.setText(R.string.remove);
				removeButton.setVisibility((vehicle == null || vehicle.getId() == null) ? View.GONE : View.VISIBLE);
				if(backImageView != null) backImageView.setVisibility(View.GONE);
				break;
			}
			case SAVING:
			{
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
				toolbarEditTextView.setText(R.string.saving);
				updateToolbarEditTextViewVisibility(true);
				toolbarCancelTextView.setText(R.string.empty);
				toolbarCancelTextView.setVisibility(View.GONE);
				removeButton.setText("");
				removeButton.setVisibility(View.GONE);
				changeBottomMenuVisibility(false);
				savingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
				break;
			}
			case READ_ONLY:
			{
				toolbarEditTextView.setText(R.string.edit);
				updateToolbarEditTextViewVisibility(true);
				toolbarCancelTextView.setText(R.string.empty);
				toolbarCancelTextView.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
				removeButton.setText("");
				backImageView.setVisibility(View.VISIBLE);
				Common_operations.removePlaceHolderProgressBar(savingProgressBar);
				changeBottomMenuVisibility(true);
				break;
			}
		}
	}

	/**
	 * Checks in order and reports only the first failure. The registration must not be empty, and
	 * a vehicle type must be chosen. When the configuration requires Obe verification, the Obe
	 * list must have loaded and a fuel type and a device must be chosen. Only if all of these pass
	 * is a non-empty year checked against 1900: "1899" fails and "1900" passes.
	 */
	private boolean validateContent()
	{
		boolean validContent = true;

		if(Common_operations.isEmpty(registrationEditText)) {
			validContent = false;
			registrationEditText.setError(getString(R.string.car_registration_edittext_empty_error));
		}
		else if(vehicleTypeAdapter.getKey((String) vehicleTypeSpinner.getSelectedItem()) == null
				|| vehicleTypeAdapter.getKey((String) vehicleTypeSpinner.getSelectedItem()).isEmpty()) {
			validContent = false;
			Toast.makeText(this, R.string.vehicle_details_required_vehicle_type_text, Toast.LENGTH_LONG).show();
		}

		else if(cache.getAppConfiguration() != null && cache.getAppConfiguration().isVerifyObe()) {
			if(!obesCallCompleted) {
				validContent = false;
				Toast.makeText(this, R.string.vehicle_details_loading_wait_text, Toast.LENGTH_LONG).show();
			} else if(fuelTypeAdapter.getKey((String) fuelTypeSpinner.getSelectedItem()) == null
					|| fuelTypeAdapter.getKey((String) fuelTypeSpinner.getSelectedItem()).isEmpty()) {
				validContent = false;
				Toast.makeText(this, R.string.vehicle_details_required_fuel_type_text, Toast.LENGTH_LONG).show();
			} else if(deviceAdapter.getKey((String) deviceSpinner.getSelectedItem()) == null
					|| deviceAdapter.getKey((String) deviceSpinner.getSelectedItem()).isEmpty()) {
				validContent = false;
				Toast.makeText(this, R.string.vehicle_details_required_device_text, Toast.LENGTH_LONG).show();
			}
		}

		if(validContent) {
			String registrationYear = (registrationYearEditText != null) ? registrationYearEditText.getText().toString() : "";
			if (!registrationYear.isEmpty() && Integer.valueOf(registrationYear) < 1900) {
				validContent = false;
				registrationYearEditText.setError(getString(R.string.vehicle_details_invalid_registration_date_text));
			}
		}

		return validContent;
	}

	/**
	 * Fixed vehicle types whose keys are the codes stored in Vehicle; the null key shows "-" and
	 * fails validateContent.
	 */
	private void vehicleTypeSpinner()
	{
		Map<String,String> accessModes = new HashMap<>();
		int vehiclePosition;

		accessModes.put(null, "-");
		accessModes.put("TUR", "Turismo");
		accessModes.put("MOTO", "Moto");
		accessModes.put("LGR", "Veh\u00edculo ligero menor de 3500 kg");

		vehicleTypeAdapter = new FormSpinnerAdapter(this, accessModes);
		vehicleTypeSpinner.setAdapter(vehicleTypeAdapter);

		if(vehicle != null) {
			vehiclePosition = vehicleTypeAdapter.getKeyPosition(vehicle.getType());
			vehicleTypeSpinner.setSelection(vehiclePosition != -1 ? vehiclePosition : 0);
		} else {
			vehicleTypeSpinner.setSelection(0);
		}
	}

	/**
	 * Receives the user's decision on the registration. True starts the same save path as a
	 * registration that passes the pattern check; false only logs, leaving the form editable.
	 */
	@Override
	public void OnConfirmationVehicleRegistration(boolean aAcceptLegal)
	{
		if(aAcceptLegal) {
			TrackableActivity.tolog("VEHICLE REGISTRATION check Matr\u00edcula result A");
			updateViewsBasedOnState(States.SAVING);
			boolean onCreationVehicle = (vehicle == null);
			doCreateOrUpdateVehicleCommunication(onCreationVehicle);
			setEnableContent(false);
		}
		else TrackableActivity.tolog("VEHICLE REGISTRATION check Matr\u00edcula  result B");

	}

	/**
	 * On creation, builds the vehicle without an id, posts it and tracks the add-vehicle event. On
	 * update, the loaded id is kept so the server modifies that record. 400 is listed to
	 * BaseCallback, and informError shows the message built from the error JSON; confirming it
	 * returns to EDITABLE with the fields enabled.
	 */
	public void doCreateOrUpdateVehicleCommunication(boolean onCreationVehicle)
	{
		Call<ResponseBody> call;
		Vehicle newVehicle;
		CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
		if(onCreationVehicle) {
			newVehicle = buildVehicleFromViews(null);
			call = api.createVehicle(session.getToken(), newVehicle);
			AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_VEHICLE);
		}
		else {
			newVehicle = buildVehicleFromViews(vehicle.getId());  // mantiene el Id
			call = api.modifyVehicle(session.getToken(), newVehicle);
		}

		BaseCallback<ResponseBody> callback	= new BaseCallback<ResponseBody>(this, 0, Collections.singletonList(400)) {
			@Override
			public void informError(int code, String errorMsg)
			{
				super.informError(code, errorMsg);
				if(code == 400) {
					NotificationDialog notificationDialog = new NotificationDialog(VehicleDetailsActivity.this) {
						@Override
						public void onConfirmClick()
						{
							dismiss();
							Common_operations.removePlaceHolderProgressBar(savingProgressBar);
							updateViewsBasedOnState(States.EDITABLE);
							setEnableContent(true);
						}

						@Override
						public void onCancelClick()
						{

						}
					};
					notificationDialog.setMessages(Common_operations.concatenateJsonStrings(errorMsg), getString(R.string.accept), null);
					notificationDialog.show();
				}
			}

			@Override
			public void success(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				// The built vehicle becomes the current one. On creation the response body is read
				// as the new id with quote characters removed, so a body of "42" in quotes becomes
				// 42.
				if(response.errorBody() == null && response.isSuccessful()) {
					vehicle = newVehicle;
					if (onCreationVehicle) {
						String id = BaseCallback.getResponseAsString(response);
						if (id != null) vehicle.setId(id.replace("\"", ""));
					}
					returnResult(false);
				}
			}

			@Override
			public void fail(Call<ResponseBody> call, Throwable throwable)
			{

			}
		};

		call.enqueue(callback);
	}

	@Override
	public String getTrackableScreenName()
	{
		return getString(R.string.VehicleDetailsActivity_trackingName);
	}

	public boolean hasEnabledContent()
	{
		return enableContent;
	}

	/**
	 * Back is ignored while SAVING, so the screen cannot close mid-request.
	 */
	@Override
	public void onBackPressed()
	{
		if(currentState != States.SAVING) super.onBackPressed();
	}

	/**
	 * Order matters here. vehicle and obesList are set before any view is filled. The state is
	 * applied before setEnableContent reads it. The text fields and spinners are filled after the
	 * views exist. When ORIGIN_KEY is present without ORIGIN_OBE, a dialog is shown through
	 * showCloseActivityDialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Bundle extras;
		String jsonVehicle;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);

		selectedMenuOption = MenuOptions.PROFILE;

		vehicle = null;
		obesList = new ArrayList<>();
		obesCallCompleted = false;

		setToolbarTitle(getString(R.string.add_vehicle));

		if(getIntent() != null) {
			extras = getIntent().getExtras();
			if(extras != null && extras.containsKey(VehicleDetailsActivity.VEHICLE_KEY)) {
				jsonVehicle = extras.getString(VehicleDetailsActivity.VEHICLE_KEY);
				vehicle = new Gson().fromJson(jsonVehicle, Vehicle.class);
				// An existing vehicle replaces the add-vehicle title with its brand.
				setToolbarTitle(vehicle.getBrand());
			}
			if(extras != null && extras.containsKey(VehicleDetailsActivity.ORIGIN_KEY)) {
				originObes = extras.getBoolean(VehicleDetailsActivity.ORIGIN_KEY);
				if(extras.containsKey(ORIGIN_OBE)) defaultObeId = extras.getString(ORIGIN_OBE);
				else Common_operations.showCloseActivityDialog(this);
			} else originObes = false;
		}

		contentLayout = (ViewGroup) findViewById(R.id.content_layout);

		toolbarCancelTextView = (TextView) findViewById(R.id.toolbar_cancel_textView);
		// Cancel disables the form and restores the loaded text; when creating, there is nothing
		// to restore, so it leaves through onBackPressed.
		toolbarCancelTextView.setOnClickListener(view -> {
			setEnableContent(false);
			updateViews();
			if(vehicle != null) updateViewsBasedOnState(States.READ_ONLY);
			else onBackPressed();
		});

		toolbarEditTextView = (TextView) findViewById(R.id.toolbar_edit_textView);
		toolbarEditTextView.setOnClickListener(view -> onEditButtonClick());
		updateToolbarEditTextViewVisibility(true);

		brandEditText = (EditText) findViewById(R.id.brand_editText);
		modelEditText = (EditText) findViewById(R.id.model_editText);
		registrationEditText = (EditText) findViewById(R.id.registration_editText);
		itvLastResultEditText = (EditText) findViewById(R.id.last_itv_result_editText);
		itvLastDateEditText = (EditText) findViewById(R.id.last_itv_date_editText);
		registrationYearEditText = (EditText) findViewById(R.id.registration_year_editText);

		vehicleTypeSpinner = (SpinnerByD) findViewById(R.id.vehicle_type_filter_spinner);
		fuelTypeTextView = (TextView) findViewById(R.id.fuel_type_textView);
		fuelTypeSpinner = (SpinnerByD) findViewById(R.id.fuel_type_filter_spinner);
		deviceTextView = (TextView) findViewById(R.id.device_textView);
		deviceSpinner = (SpinnerByD) findViewById(R.id.device_filter_spinner);
		// Hides the device selector for clients matched by Client.checkClientColective.
		if(Client.checkClientColective(Client.AGRUPACION_CAIXA, CachedData.getInstance(this).getClient())) {
			deviceTextView.setVisibility(View.GONE);
			deviceSpinner.setVisibility(View.GONE);
		}
		// With Obe verification off, the labels mark fuel and device as optional, matching
		// validateContent, which requires them only when verification is on.
		if(cache.getAppConfiguration() != null && !cache.getAppConfiguration().isVerifyObe()) {
			deviceTextView.setText(R.string.car_device_optional);
			fuelTypeTextView.setText(R.string.fuel_type_optional);
		}

		legalConditionsInfoTextView = (TextView) findViewById(R.id.legal_conditions_info_textView);
		configureLegalConditionsInfoTextView();

		removeButton = (Button) findViewById(R.id.remove_button);
		// Confirmacion antes de eliminar el vehiculo
		removeButton.setOnClickListener(view -> {
			NotificationDialog deleteDialog = new NotificationDialog(VehicleDetailsActivity.this) {
				@Override
				public void onConfirmClick()
				{
					dismiss();
					deleteVehicleCommunication();
				}

				@Override
				public void onCancelClick()
				{
					dismiss();
				}
			};
			deleteDialog.setMessages(getString(R.string.remove), getString(R.string.accept), getString(R.string.cancel));
			deleteDialog.show();
		});


		// An existing vehicle opens in READ_ONLY; a new one opens in EDITABLE with the legal text
		// shown.
		if(vehicle != null) {
			legalConditionsInfoTextView.setVisibility(View.GONE);
			removeButton.setVisibility(View.VISIBLE);
			vehicleTypeSpinner.setEnabled(true);
			fuelTypeSpinner.setEnabled(true);
			deviceSpinner.setEnabled(true);
			updateViewsBasedOnState(States.READ_ONLY);
		} else {
			legalConditionsInfoTextView.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.GONE);
			vehicleTypeSpinner.setEnabled(false);
			fuelTypeSpinner.setEnabled(false);
			deviceSpinner.setEnabled(false);
			updateViewsBasedOnState(States.EDITABLE);
		}
		// Enabled only in EDITABLE, so a new vehicle opens ready for input and an existing one
		// opens locked.
		setEnableContent(currentState == States.EDITABLE);

		updateViews();
		vehicleTypeSpinner();
		fuelTypeSpinner();
		// obesCallCompleted is still false at this point, so the spinner shows the loading row.
		fillDeviceSpinner(!obesCallCompleted);  // mostrar cargando si todavía está cargando la lista de obes

		// Uso de variables para obtener Obes
		if (originObes) {
			Obe curObe = new Obe();
			curObe.setId(defaultObeId);
			curObe.setAlias(defaultObeId);
			curObe.setVehiclesAllowed(true);
			obesList.add(curObe);
			obesCallCompleted = true;
			fillDeviceSpinner(!obesCallCompleted);  // mostrar cargando si todavía está cargando la lista de obes

			deviceTextView.setVisibility(View.GONE);
			deviceSpinner.setVisibility(View.GONE);

		}
		// Llamadas al API para pedir los Obes
		else {
			getObesListCommunication();
		}
	}

	public void showNotificationRegistration() {
		RegistrationVehiclesDialog notificationDialog = new RegistrationVehiclesDialog(VehicleDetailsActivity.this);
	}



	/**
	 * Screen modes applied by updateViewsBasedOnState and held in currentState.
	 */
	public enum States
	{
		READ_ONLY,
		SAVING,
		EDITABLE
	}
}
