/*
 * Holds the app configuration that Gson maps from JSON with Spanish keys. It covers a client group
 * text, a maximum count, permission flags for changing payment methods, addresses, personal data
 * and registration numbers, verification flags, a customisation value and a list of per-service
 * states. Beside the list sits servicesMap, a derived lookup from each service key to a
 * ConfigStates value that setServicesMap builds from the list. Gson fills fields by reflection
 * without calling setters, so after parsing the map is still null and getServicesMap builds it on
 * first use, while setServicesList rebuilds it at once. StatedService models one list entry and
 * ConfigStates decodes its numeric state.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.model.Client;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppConfiguration {
	/**
	 * isOnlyBSM compares this against Client.ONLY_BSM, ignoring case.
	 */
	@SerializedName("tipoAgrupacionTexto")
	private String clientColective;

	/**
	 * Keys missing from the JSON leave this count at 0 and every boolean flag below at false. The
	 * no-argument constructor sets nothing, and Gson only writes fields whose keys appear.
	 */
	@SerializedName("numMaximoObes")
	private int maxObes;
	@SerializedName("puedeContratar")
	private boolean canHireProducts;
	/**
	 * Payment-method changes are split into four flags: personal or profesional, each online or
	 * offline. canChangePaymentMethods and setCanChangePaymentMethods read and write the personal
	 * online one.
	 */
	@SerializedName("cambioPagoPersonalOnline")
	private boolean canChangePaymentMethodsPersonalOnline;
	@SerializedName("cambioPagoPersonalOffline")
	private boolean canChangePaymentMethodsPersonalOffline;
	@SerializedName("cambioPagoProfesionalOnline")
	private boolean canChangePaymentMethodsProfesionalOnline;
	@SerializedName("cambioPagoProfesionalOffline")
	private boolean canChangePaymentMethodsProfesionalOffline;
	@SerializedName("cambiarDirCliente")
	private boolean canChangeClientAddress;
	@SerializedName("cambiarDirEnvio")
	private boolean canChangeDeliveryAddress;
	@SerializedName("cambiarDirFacturacion")
	private boolean canChangeBillingAddress;
	@SerializedName("cambiarDatosPersonales")
	private boolean canChangePersonalData;
	@SerializedName("cambiarMatriculas")
	private boolean canChangeRegistrationNumber;
	@SerializedName("medioPagoTarjeta")
	private boolean canChangeCreditCardPayment;
	@SerializedName("medioPagoAmex")
	private boolean canChangeAmexPayment;
	/**
	 * This key starts with a capital letter, unlike its neighbours. Gson matches keys
	 * case-sensitively, so the JSON must spell it exactly this way.
	 */
	@SerializedName("MedioPagoCCC")
	private boolean canChangeAccountPayment;
	@SerializedName("medioPagoIban")
	private boolean canChangeIbanPayment;
	@SerializedName("medioPagoAmexOn")
	private boolean canChangeMedioPagoAmexOn;
	@SerializedName("medioPagoTarjetaOn")
	private boolean canChangeMedioPagoTarjetaOn;

	// Bip&Pay
	@SerializedName("pay")
	private boolean bipPayEnabled;

	@SerializedName("verificarCCGG")
	private boolean verifyGGCC;
	@SerializedName("verificarObe")
	private boolean verifyObe;
	@SerializedName("verificarMedioPago")
	private boolean verifyPaymentMethod;

	// Indica el estado de cada servicio (activo, inactivo, oculto, etc)
	@SerializedName("configuracionServicios")
	private List<StatedService> servicesList;

	// Datos de personalización
	@SerializedName("personalizacion")
	private Object personalizacion;

	// Variables auxiliares
	private Map<String, ConfigStates> servicesMap;

	/**
	 * Static and null-safe. A null configuration short-circuits to false, and a null group text
	 * also gives false because equalsIgnoreCase is called on the constant with the field as its
	 * argument.
	 */
	public static boolean isOnlyBSM(AppConfiguration configuration) {
		return configuration != null && Client.ONLY_BSM.equalsIgnoreCase(configuration.getClientColective());
	}

	public boolean canChangeAccountPayment() {
		return canChangeAccountPayment;
	}

	public boolean canChangeAmexPayment() {
		return canChangeAmexPayment;
	}

	public boolean canChangeBillingAddress() {
		return canChangeBillingAddress;
	}

	public boolean canChangeClientAddress() {
		return canChangeClientAddress;
	}

	public boolean canChangeCreditCardPayment() {
		return canChangeCreditCardPayment;
	}

	public boolean canChangeDeliveryAddress() {
		return canChangeDeliveryAddress;
	}

	public boolean canChangeIbanPayment() {
		return canChangeIbanPayment;
	}

	public boolean canChangeMedioPagoAmexOn() {
		return canChangeMedioPagoAmexOn;
	}

	public boolean canChangeMedioPagoTarjetaOn() {
		return canChangeMedioPagoTarjetaOn;
	}

	/**
	 * Alias of canChangePaymentMethodsPersonalOnline: both return the same field, so the two
	 * always agree.
	 */
	public boolean canChangePaymentMethods() {
		return canChangePaymentMethodsPersonalOnline;
	}

	public boolean canChangePaymentMethodsPersonalOffline() {
		return canChangePaymentMethodsPersonalOffline;
	}

	public boolean canChangePaymentMethodsPersonalOnline() {
		return canChangePaymentMethodsPersonalOnline;
	}

	public boolean canChangePaymentMethodsProfesionalOffline() {
		return canChangePaymentMethodsProfesionalOffline;
	}

	public boolean canChangePaymentMethodsProfesionalOnline() {
		return canChangePaymentMethodsProfesionalOnline;
	}

	public boolean canChangePersonalData() {
		return canChangePersonalData;
	}

	public boolean canChangeRegistrationNumber() {
		return canChangeRegistrationNumber;
	}

	public boolean canHireProducts() {
		return canHireProducts;
	}

	public String getClientColective() {
		return clientColective;
	}

	public int getMaxObes() {
		return maxObes;
	}

	/**
	 * Typed as Object, so when Gson fills it the value is whatever Gson's generic mapping yields:
	 * a map for a JSON object, a list for an array, or a Double for a number. Callers must check
	 * the type before use.
	 */
	public Object getPersonalizacion() {
		return personalizacion;
	}

	public List<StatedService> getServicesList() {
		return servicesList;
	}

	/**
	 * Builds the lookup lazily when it is null, as after Gson parsing, after the no-argument
	 * constructor, or when the full constructor was given null. It never returns null, because
	 * setServicesMap always stores a new map, even an empty one. Once built, the map is reused, so
	 * entries later added to or changed in the list do not show until setServicesList or
	 * setServicesMap runs again.
	 */
	public Map<String, ConfigStates> getServicesMap() {
		if (servicesMap == null)
			setServicesMap(servicesList);

		return servicesMap;
	}

	public boolean hasBipPayEnabled() {
		return bipPayEnabled;
	}

	public boolean isVerifyGGCC() {
		return verifyGGCC;
	}

	public boolean isVerifyObe() {
		return verifyObe;
	}

	public boolean isVerifyPaymentMethod() {
		return verifyPaymentMethod;
	}

	public void setBipPayEnabled(boolean bipPayEnabled) {
		this.bipPayEnabled = bipPayEnabled;
	}

	public void setCanChangeAccountPayment(boolean canChangeAccountPayment) {
		this.canChangeAccountPayment = canChangeAccountPayment;
	}

	public void setCanChangeAmexPayment(boolean canChangeAmexPayment) {
		this.canChangeAmexPayment = canChangeAmexPayment;
	}

	public void setCanChangeBillingAddress(boolean canChangeBillingAddress) {
		this.canChangeBillingAddress = canChangeBillingAddress;
	}

	public void setCanChangeClientAddress(boolean canChangeClientAddress) {
		this.canChangeClientAddress = canChangeClientAddress;
	}

	public void setCanChangeCreditCardPayment(boolean canChangeCreditCardPayment) {
		this.canChangeCreditCardPayment = canChangeCreditCardPayment;
	}

	public void setCanChangeDeliveryAddress(boolean canChangeDeliveryAddress) {
		this.canChangeDeliveryAddress = canChangeDeliveryAddress;
	}

	public void setCanChangeIbanPayment(boolean canChangeIbanPayment) {
		this.canChangeIbanPayment = canChangeIbanPayment;
	}

	public void setCanChangeMedioPagoAmexOn(boolean canChangeMedioPagoAmexOn) {
		this.canChangeMedioPagoAmexOn = canChangeMedioPagoAmexOn;
	}

	public void setCanChangeMedioPagoTarjetaOn(boolean canChangeMedioPagoTarjetaOn) {
		this.canChangeMedioPagoTarjetaOn = canChangeMedioPagoTarjetaOn;
	}

	/**
	 * Writes the personal online flag, the same field that
	 * setCanChangePaymentMethodsPersonalOnline writes.
	 */
	public void setCanChangePaymentMethods(boolean canChangePaymentMethodsPersonalOnline) {
		this.canChangePaymentMethodsPersonalOnline = canChangePaymentMethodsPersonalOnline;
	}

	public void setCanChangePaymentMethodsPersonalOffline(boolean canChangePaymentMethodsPersonalOffline) {
		this.canChangePaymentMethodsPersonalOffline = canChangePaymentMethodsPersonalOffline;
	}

	public void setCanChangePaymentMethodsPersonalOnline(boolean canChangePaymentMethodsPersonalOnline) {
		this.canChangePaymentMethodsPersonalOnline = canChangePaymentMethodsPersonalOnline;
	}

	public void setCanChangePaymentMethodsProfesionalOffline(boolean canChangePaymentMethodsProfesionalOffline) {
		this.canChangePaymentMethodsProfesionalOffline = canChangePaymentMethodsProfesionalOffline;
	}

	public void setCanChangePaymentMethodsProfesionalOnline(boolean canChangePaymentMethodsProfesionalOnline) {
		this.canChangePaymentMethodsProfesionalOnline = canChangePaymentMethodsProfesionalOnline;
	}

	public void setCanChangePersonalData(boolean canChangePersonalData) {
		this.canChangePersonalData = canChangePersonalData;
	}

	public void setCanChangeRegistrationNumber(boolean canChangeRegistrationNumber) {
		this.canChangeRegistrationNumber = canChangeRegistrationNumber;
	}

	public void setCanHireProducts(boolean canHireProducts) {
		this.canHireProducts = canHireProducts;
	}

	public void setClientColective(String clientColective) {
		this.clientColective = clientColective;
	}

	public void setMaxObes(int maxObes) {
		this.maxObes = maxObes;
	}

	public void setPersonalizacion(Object personalizacion) {
		this.personalizacion = personalizacion;
	}

	/**
	 * Stores the list and rebuilds the lookup at once, so the two stay in step whenever the list
	 * is replaced through this setter.
	 */
	public void setServicesList(List<StatedService> servicesList) {
		this.servicesList = servicesList;
		setServicesMap(servicesList);
	}

	/**
	 * Takes the service list, not a map, and derives the lookup from it. Entries keep list order
	 * through LinkedHashMap. For a duplicate key the later entry's state wins while the key keeps
	 * its first position. A null or empty list gives an empty map, and a null element inside the
	 * list throws NullPointerException at getKey.
	 */
	public void setServicesMap(List<StatedService> list){

		Map<String, ConfigStates> newMap = new LinkedHashMap<>();
		if (list != null && !list.isEmpty()) {
			for (StatedService statedService : list) {
				// Example: entries ("A", 0), ("B", 3) and ("C", null) give {A=ACTIVE, B=INCOMING,
				// C=HIDDEN}.
				newMap.put(statedService.getKey(), ConfigStates.findByIndex(statedService.getState()));
			}
		}
		// The field is replaced, not cleared, so a map obtained earlier from getServicesMap keeps
		// its old contents.
		this.servicesMap = newMap;
	}

	public void setVerifyGGCC(boolean verifyGGCC) {
		this.verifyGGCC = verifyGGCC;
	}

	public void setVerifyObe(boolean verifyObe) {
		this.verifyObe = verifyObe;
	}

	public void setVerifyPaymentMethod(boolean verifyPaymentMethod) {
		this.verifyPaymentMethod = verifyPaymentMethod;
	}

	/**
	 * Prints servicesMap as currently cached, which is null when getServicesMap has not yet run
	 * after parsing.
	 */
	@Override
	public String toString() {
		return "AppConfiguration{" +
			"clientColective='" + clientColective + '\'' +
			", maxObes=" + maxObes +
			", canHireProducts=" + canHireProducts +
			", canChangePaymentMethodsPersonalOnline=" + canChangePaymentMethodsPersonalOnline +
			", canChangePaymentMethodsPersonalOffline=" + canChangePaymentMethodsPersonalOffline +
			", canChangePaymentMethodsProfesionalOnline=" + canChangePaymentMethodsProfesionalOnline +
			", canChangePaymentMethodsProfesionalOffline=" + canChangePaymentMethodsProfesionalOffline +
			", canChangeClientAddress=" + canChangeClientAddress +
			", canChangeDeliveryAddress=" + canChangeDeliveryAddress +
			", canChangeBillingAddress=" + canChangeBillingAddress +
			", canChangePersonalData=" + canChangePersonalData +
			", canChangeRegistrationNumber=" + canChangeRegistrationNumber +
			", canChangeCreditCardPayment=" + canChangeCreditCardPayment +
			", canChangeAmexPayment=" + canChangeAmexPayment +
			", canChangeAccountPayment=" + canChangeAccountPayment +
			", canChangeIbanPayment=" + canChangeIbanPayment +
			", canChangeMedioPagoAmexOn=" + canChangeMedioPagoAmexOn +
			", canChangeMedioPagoTarjetaOn=" + canChangeMedioPagoTarjetaOn +
			", bipPayEnabled=" + bipPayEnabled +
			", verifyGGCC=" + verifyGGCC +
			", verifyObe=" + verifyObe +
			", verifyPaymentMethod=" + verifyPaymentMethod +
			", servicesList=" + servicesList +
			", personalizacion=" + personalizacion +
			", servicesMap=" + servicesMap +
			'}';
	}

	/**
	 * Stores servicesMap as given, without deriving it from or checking it against servicesList.
	 * Passing null leaves the lookup to be built from the list on the first getServicesMap call.
	 */
	public AppConfiguration(String clientColective,
							int maxObes,
							boolean canHireProducts,
							boolean canChangePaymentMethodsPersonalOnline,
							boolean canChangePaymentMethodsPersonalOffline,
							boolean canChangePaymentMethodsProfesionalOnline,
							boolean canChangePaymentMethodsProfesionalOffline,
							boolean canChangeClientAddress,
							boolean canChangeDeliveryAddress,
							boolean canChangeBillingAddress,
							boolean canChangePersonalData,
							boolean canChangeRegistrationNumber,
							boolean canChangeCreditCardPayment,
							boolean canChangeAmexPayment,
							boolean canChangeAccountPayment,
							boolean canChangeIbanPayment,
							boolean canChangeMedioPagoAmexOn,
							boolean canChangeMedioPagoTarjetaOn,
							boolean bipPayEnabled,
							boolean verifyGGCC,
							boolean verifyObe,
							boolean verifyPaymentMethod,
							List<StatedService> servicesList,
							Object personalizacion,
							Map<String, ConfigStates> servicesMap) {
		this.clientColective = clientColective;
		this.maxObes = maxObes;
		this.canHireProducts = canHireProducts;
		this.canChangePaymentMethodsPersonalOnline = canChangePaymentMethodsPersonalOnline;
		this.canChangePaymentMethodsPersonalOffline = canChangePaymentMethodsPersonalOffline;
		this.canChangePaymentMethodsProfesionalOnline = canChangePaymentMethodsProfesionalOnline;
		this.canChangePaymentMethodsProfesionalOffline = canChangePaymentMethodsProfesionalOffline;
		this.canChangeClientAddress = canChangeClientAddress;
		this.canChangeDeliveryAddress = canChangeDeliveryAddress;
		this.canChangeBillingAddress = canChangeBillingAddress;
		this.canChangePersonalData = canChangePersonalData;
		this.canChangeRegistrationNumber = canChangeRegistrationNumber;
		this.canChangeCreditCardPayment = canChangeCreditCardPayment;
		this.canChangeAmexPayment = canChangeAmexPayment;
		this.canChangeAccountPayment = canChangeAccountPayment;
		this.canChangeIbanPayment = canChangeIbanPayment;
		this.canChangeMedioPagoAmexOn = canChangeMedioPagoAmexOn;
		this.canChangeMedioPagoTarjetaOn = canChangeMedioPagoTarjetaOn;
		this.bipPayEnabled = bipPayEnabled;
		this.verifyGGCC = verifyGGCC;
		this.verifyObe = verifyObe;
		this.verifyPaymentMethod = verifyPaymentMethod;
		this.servicesList = servicesList;
		this.personalizacion = personalizacion;
		this.servicesMap = servicesMap;
	}

	/**
	 * Used by Gson and by callers that fill fields through setters. Every flag starts false, the
	 * count 0, and the list and map null.
	 */
	public AppConfiguration() {
	}

	/**
	 * A non-static inner class, so outside Gson parsing each instance needs an enclosing
	 * AppConfiguration, as in config.new StatedService(key, state).
	 */
	public class StatedService {
		@SerializedName("elemento")
		private String key;
		/**
		 * Integer rather than int, so a missing estado stays null, which findByIndex turns into
		 * HIDDEN.
		 */
		@SerializedName("estado")
		private Integer state;
		@SerializedName("urlImagen")
		private String urlImagen;

		public StatedService() {
		}

		public String getKey() {
			return key;
		}

		public Integer getState() {
			return state;
		}

		public String getUrlImagen() {
			return urlImagen;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public void setUrlImagen(String urlImagen) {
			this.urlImagen = urlImagen;
		}

		@Override
		public String toString() {
			return "StatedService{" +
				"key='" + key + '\'' +
				", state=" + state +
				", urlImagen='" + urlImagen + '\'' +
				'}';
		}

		public StatedService(String key, Integer state) {
			this.key = key;
			this.state = state;
		}
	}

	//Indica el estado de los servicios del backend
	public enum ConfigStates {
		/**
		 * Declaration order is the wire format, because findByIndex picks by position. Estado 0 to
		 * 4 decode to ACTIVE, INACTIVE, HIDDEN, INCOMING and NOT_EDITABLE, and reordering or
		 * inserting a constant changes what every stored number means.
		 */
		ACTIVE,
		INACTIVE,
		HIDDEN,
		INCOMING,
		NOT_EDITABLE;

		/**
		 * Bounds-checked lookup with a HIDDEN fallback: 4 gives NOT_EDITABLE, while null, -1 and 5
		 * all give HIDDEN.
		 */
		public static ConfigStates findByIndex(Integer index) {
			return index != null && index >= 0 && index < ConfigStates.values().length ? ConfigStates.values()[index] : HIDDEN;
		}
	}
}
