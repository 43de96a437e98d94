/*
 * Shows the client's personal data with only the phone number editable; the name and identity
 * document fields are disabled once the view is created. The phone is checked whenever its field
 * loses focus, and fields that fail are kept in invalidFields, which decides whether typed changes
 * may be copied into the client. The caller sets a client with setContent, may toggle editing, and
 * reads edits back through getViewsContent. That method hands out the edited object while the
 * fragment keeps an untouched copy.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.PersonalClient;
import com.dalvonex.appmovil.utils.PhoneValidator;

import java.util.ArrayList;
import java.util.List;

public class MyPersonInfoFragment extends Fragment {

    //region Propiedades

    private View view;

    private EditText nameEditText;
    private EditText identityDocumentEditText;
    private EditText phoneNumberEditText;

    /**
     * Fields that currently fail validation, each held at most once.
     */
    private List<EditText> invalidFields;

    private PersonalClient client;
    private boolean enableContent;
    //endregion

    //region Lifecycle
    public static MyPersonInfoFragment newInstance() {

        Bundle args = new Bundle();

        MyPersonInfoFragment fragment = new MyPersonInfoFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before any focus listener or validation call uses it.
        invalidFields = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again, so the field references and the focus
        // listener stay the same.
        if(view != null) return view;

        view = inflater.inflate(R.layout.fragment_my_person_info, container, false);

        nameEditText = view.findViewById(R.id.name_editText);
        identityDocumentEditText = view.findViewById(R.id.identity_document_editText);
        phoneNumberEditText = view.findViewById(R.id.phone_number_editText);

        nameEditText.setEnabled(false);
        identityDocumentEditText.setEnabled(false);
        phoneNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus) {
                EditText editText = (EditText) view;
                String content = editText.getText().toString();
                // The phone is valid if either of the two PhoneValidator configurations accepts
                // it; a valid entry is removed from invalidFields, and an invalid one is added
                // with an error message.
                if(new PhoneValidator(0).validate(content) || new PhoneValidator(1).validate(content)) {
                    removeInvalidField(editText);
                } else {
                    addInvalidField(getString(R.string.validator_incorrect_phone_generic), editText);
                }
            }
        });

        return view;
    }
    //endregion

    //region Gestión de la lógica
    public void setContent(PersonalClient client) {

        this.client = client;

        updateViews();
    }

    public PersonalClient getContent() {

        return this.client;
    }

    public PersonalClient getViewsContent() {

        PersonalClient auxClient = new PersonalClient();
        // The copy is taken before updateContentFromViews changes this.client. The changed object
        // goes to the caller and the copy becomes the fragment's client, so later change checks
        // compare against the unedited values. Needs a client set first.
        this.client.copyTo(auxClient);
        updateContentFromViews();
        // Se devuelve el cliente actualizado y se conserva la copia original
        PersonalClient updatedClient = this.client;
        this.client = auxClient;

        return updatedClient;
    }

    private void updateViews() {

        // Nothing is shown until a client is set; null or empty values leave the current text in
        // place.
        if (client == null) return;

        // Nombre completo
        String fullName = client.getNombre() != null && !client.getNombre().isEmpty() ? client.getNombre() + " " : "";
        // Name and surname are joined with a space; with only a name, such as "Ana", the text is
        // "Ana " with a trailing space.
        fullName = client.getApellidos() != null && !client.getApellidos().isEmpty() ? fullName + client.getApellidos() : fullName;

        if(!fullName.isEmpty()) {
            nameEditText.setText(fullName);
        }

        // Documento de identificación
        if (client.getDocumentoIdentidad() != null && !client.getDocumentoIdentidad().isEmpty()) {
            identityDocumentEditText.setText(client.getDocumentoIdentidad());
        }

        // Número de teléfono
        if (client.getTelefono() != null && !client.getTelefono().isEmpty()) {
            phoneNumberEditText.setText(client.getTelefono());
        }
    }

    public void setEnableContent(boolean enable) {
        setEnableContent(enable, false);
    }

    /**
     * Only the phone field is toggled. With fromViews true and a client set, the fields are
     * refilled from the client, which discards typed edits. Needs the views created.
     */
    public void setEnableContent(boolean enable, boolean fromViews) {

        this.enableContent = enable;

        phoneNumberEditText.setEnabled(enable);

        if (client != null && fromViews) updateViews();
    }

    public boolean hasEnabledContent() {

        return enableContent;
    }

    public void updateContentFromViews() {
        if(validateContentChanges()) {
            // The phone is written only when no field is marked invalid.
            client.setTelefono(phoneNumberEditText.getText().toString());
        }
    }

    public boolean checkContentChanges() {
        // Reports whether the phone text differs from the client's stored phone.
        return checkFieldChanges(client.getTelefono(), phoneNumberEditText);
    }

    public boolean validateContentChanges() {
        // Moving focus to the root view lets a focused phone field lose focus and run its
        // validation before the list is read, when the root can take focus.
        if(view != null) view.requestFocus();
        return invalidFields.isEmpty();
    }
    //endregion

    private void addInvalidField(String errorMessage, EditText editText) {
        // The error is set only when the field is first added, so a repeated failure does not add
        // the field twice.
        if(!invalidFields.contains(editText)) {
            editText.setError(errorMessage);
            invalidFields.add(editText);
        }
    }

    private void removeInvalidField(EditText editText) {
        invalidFields.remove(editText);
    }

    private boolean checkFieldChanges(String originalContent, EditText field) {
        // A null original counts as empty, and the comparison ignores case, so null against an
        // empty field, or "abc" against "ABC", counts as no change.
        originalContent = originalContent != null ? originalContent : "";
        boolean hasChanged = !originalContent.equalsIgnoreCase(field.getText().toString());
        return hasChanged;
    }
}
