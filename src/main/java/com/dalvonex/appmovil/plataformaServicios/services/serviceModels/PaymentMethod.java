/*
 * Holds one payment method as exchanged in JSON through Gson, with bank-account fields, card
 * fields and flags all in one flat object, so which fields are filled depends on the record. Gson
 * reads and writes the fields through their @SerializedName keys, while the getters and setters
 * give plain access with no checks. Two helpers derive values: a static switch that turns a
 * four-character bank code into a display name, and a formatter that puts a slash into the stored
 * expiry text. The full constructor and clone together copy every field, so both must change
 * together whenever a field is added.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {

    public static final String NULL_PAYMENT = "null_payment_method";
    /**
     * Identifier strings kept verbatim as opaque values; this class neither parses nor checks
     * them, so only exact string equality can match one.
     */
    public static final String TRANSFERENCE_PAYMENT_TYPE = "c9baf76c-a618-e711-8104-005056b02c00";
    public static final String CARD_ID = "4497974d-f5cc-e411-940b-005056b21774";
    public static final String VIAT_ID = "1918125a-3dcd-e811-810f-005056b011bb";
    public static final String BANK_ACCOUNT_ID = "62dffe2b-f14a-e411-9409-005056b21773";
    public static final String NO_PAYMENT_METHOD_TYPE = "5a8aad8a-a618-e711-8104-005056b02c00";

    /**
     * A second pair of opaque identifiers, which can also be matched only as whole strings.
     */
    public static final String SERVICE_TYPE_OFFLINE = "06c2e081-aa52-e811-810d-005056b011bb";
    public static final String SERVICE_TYPE_ONLINE = "fcc5db8c-aa52-e811-810d-005056b011bb";

    @SerializedName("idMedioPago")
    private String paymentId;
    @SerializedName("codigoCliente")
    private String clientId;
    /**
     * The IBAN and the separate bank, branch, control digit and account parts are stored
     * independently; nothing here keeps them consistent with one another or with
     * mapBankByBankNumber.
     */
    @SerializedName("iban")
    private String iban;
    @SerializedName("banco")
    private String bank;
    @SerializedName("sucursal")
    private String bankBranch;
    @SerializedName("digitoControl")
    private String controlDigit;
    @SerializedName("cuenta")
    private String account;
    /**
     * Primitive boolean flags, here and below, default to false, so a JSON payload that omits the
     * key looks the same as one that sends false.
     */
    @SerializedName("estado")
    private boolean state;
    @SerializedName("tipo")
    private String type;
    /**
     * The SEPA fields are plain text, with no date parsing or format checks.
     */
    @SerializedName("numeroMandatoSepa")
    private String sepaNumber;
    @SerializedName("fechaMandatoSepa")
    private String sepaDate;
    /**
     * Stored as raw text; getFormattedExpireDate reads it by character position, so its layout
     * matters there.
     */
    @SerializedName("fechaCaducidad")
    private String expireDate;
    @SerializedName("token")
    private String cardToken;
    @SerializedName("numeroTarjeta")
    private String cardNumber;
    @SerializedName("tipoServicio")
    private String serviceType;
    @SerializedName("tipoFacturacion")
    private String invoiceType;
    /**
     * The only field without an annotation, so its JSON key comes from the field name itself,
     * under the naming policy of the Gson instance in use.
     */
    private String stateReason;
    @SerializedName("profesional")
    private boolean professional;
    @SerializedName("predeterminado")
    private boolean isDefault;
    /**
     * PaymentMethodList carries a flag under the same JSON key at list level; the code does not
     * link the two, so setting one leaves the other unchanged.
     */
    @SerializedName("replicaMedioPago")
    private boolean replicaMedioPago;


    /**
     * Leaves every String null and every flag false; Gson can build instances through this
     * constructor before it fills fields from JSON.
     */
    public PaymentMethod() {
    }

    /**
     * Looks up a bank name for a four-character bank code by exact string match, with no trimming
     * or padding, so "49" or " 0049" falls to the default. Several codes share one result: 0038,
     * 2898 and 2899 form one stacked group, and 9000, 9992, 9996 and 9030 form another. 9038
     * returns the same text as that second group through its own case, and 9098 does the same for
     * 9094 and 9095. Unknown codes give an empty string, not null.
     */
    public static String mapBankByBankNumber(final String bankNumber) {
        // A switch on a null String throws NullPointerException, so null is swapped for the empty
        // string first; that empty string matches no case and leaves through default, so null
        // input gives "".
        switch (bankNumber == null ? "" : bankNumber) {
            case "0019":
                return "DEUTSCHE BANK S.A.E.";
            case "0049":
                return "BANCO SANTANDER";
            case "0061":
                return "BANCA MARCH";
            case "0075":
                return "BANCO POPULAR ESPAÑOL";
            case "0073":
                return "OPEN BANK S.A.";
            case "0138":
                return "BANKOA";
            case "0081":
                return "BANCO DE SABADELL";
            case "0128":
                return "BANKINTER";
            case "2080":
                return "ABANCA CORPORACION BANCARIA";
            case "0224":
                return "SANTANDER CONSUMER FINANCE";
            case "0083":
                return "RENTA 4 BANCO";
            case "0182":
                return "BANCO BILBAO VIZCAYA ARGENTARIA";
            case "0108":
                return "SOCIETE GENERALE SUCURSAL EN ESPAÑA";
            case "0234":
                return "BANCO CAMINOS";
            case "0186":
                return "BANCO MEDIOLANUM";
            case "2048":
                return "LIBERBANK";
            case "3058":
                return "CAJAMAR CAJA RURAL";
            case "0232":
                return "BANCO INVERSIS";
            case "0487":
                return "BANCO MARE NOSTRUM";
            case "2100":
                return "CAIXABANK";
            case "0152":
                return "BARCLAYS BANK PLC";
            case "0078":
                return "BANCA PUEYO";
            case "2045":
                return "CAJA DE AHORROS Y MONTE DE PIEDAD DE ONTINYENT";
            case "0239":
                return "EVO BANCO";
            case "1474":
                return "CITIBANK EUROPE PLC.";
            case "0188":
                return "BANCO ALCALA";
            case "0003":
                return "BANCO DE DEPOSITOS";
            case "1465":
                return "ING BANK N.V.";
            case "2105":
                return "BANCO CASTILLA-LA MANCHA";
            case "0038":
            case "2898":
            case "2899":
                return "SANTANDER SECURITIES SERVICES";
            case "2085":
                return "IBERCAJA BANCO";
            case "0057":
                return "BANCO DEPOSITARIO BBVA";
            case "0144":
                return "BNP PARIBAS SECURITIES SERVICES";
            case "2095":
                return "KUTXABANK";
            case "0131":
                return "NOVO BANCO SA SUCURSAL EN ESPAÑA";
            case "0231":
                return "DEXIA SABADELL BANCO LOCAL";
            case "0130":
                return "BANCO CAIXA GERAL";
            case "2103":
                return "UNICAJA BANCO";
            case "3183":
                return "CAJA DE ARQUITECTOS";
            case "0240":
                return "BANCO DE CREDITO SOCIAL COOPERATIVO";
            case "0216":
                return "TARGOBANK";
            case "0211":
                return "EBN BANCO DE NEGOCIOS";
            case "0094":
                return "RBC INVESTOR SERVICES ESPAÑA";
            case "0198":
                return "BANCO COOPERATIVO ESPAÑOL";
            case "2108":
                return "BANCO DE CAJA ESPAÑA DE INVERSIONES";
            case "3035":
                return "CAJA LABORAL POPULAR C.C.";
            case "3081":
                return "CAJA RURAL CASTILLA-LA MANCHA";
            case "1490":
                return "SELF TRADE BANK";
            case "1497":
                return "HAITONG BANK";
            case "0238":
                return "BANCO PASTOR";
            case "1000":
                return "INSTITUTO DE CREDITO OFICIAL";
            case "2038":
                return "BANKIA";
            case "3025":
                return "CAIXA DE CREDIT DELS ENGINYERS";
            case "6611":
                return "VIDA CAIXA";
            // The single case that breaks instead of returning, which makes it the only path to
            // the return after the switch; that return gives the same text as case 0152.
            case "3809":
                // Resolved by the Barclays fallback after the switch
                break;
            case "3513":
                return "MEDIACION BURSATIL SVB";
            case "3549":
                return "BANKINTER SECURITIES";
            case "3574":
                return "BESTINVER";

            case "3682":
                return "GVC GAESCO VALORES SV";
            case "3729":
                return "J B  CAPITAL MARKETS";
            case "3877":
                return "DANSKE BANK A/S";
            case "3826":
                return "DEUTSCHE BANK";
            case "3669":
                return "INTERMONEY VALORES SV";
            case "3853":
                return "UBS LIMITED";
            case "3577":
                return "FINECO SVB";
            case "3812":
                return "KBC BANK";
            case "3805":
                return "SOCIETÉ GENERALE";
            case "3724":
                return "AURIGA GLOBAL INVESTORS";
            case "3851":
                return "CALYON CORPORATE & INVESTMENT BANK";
            case "3810":
                return "NOMURA INTERNATIONAL";
            case "3804":
                return "MORGAN STANLEY & CO. INTERNATIONAL LTD.";
            case "3656":
                return "FINANDUERO";
            case "3524":
                return "AHORRO CORPORACION FINANCIERA SVB";
            case "3536":
                return "BEKA FINANCE";
            case "3818":
                return "ING BANK AMSTERDAM";
            case "3821":
                return "COMMERZBANK A.G.";
            case "3831":
                return "NATIXIS";
            case "3824":
                return "CRÉDIT SUISSE SECURITIES (EUROPE) LTD.";
            case "3563":
                return "MAPFRE INVERSION";
            case "3661":
                return "MERRILL LYNCH CAPITAL MARKETS ESPAÑA";
            case "3802":
                return "MERRILL LYNCH INTERNATIONAL";
            case "3540":
                return "NORBOLSA SOCIEDAD DE VALORES";
            case "3575":
                return "INVERSEGUROS SOCIEDAD DE VALORES";
            case "3861":
                return "SCOTIABANK EUROPE PLC";
            case "3873":
                return "BANCO SANTANDER TOTTA";
            case "3801":
                return "CITIGROUP GLOBAL MARKETS LIMITED";
            case "3841":
                return "THE ROYAL BANK OF SCOTLAND PLC";
            case "3874":
                return "GOLDMAN SACHS INTERNATIONAL BANK";
            case "3817":
                return "FORTIS BANK";
            case "3825":
                return "HSBC FRANCE";
            case "3829":
                return "GOLDMAN SACHS INTERNATIONAL";
            case "3800":
                return "J.P. MORGAN SECURITIES LTD.";
            case "3641":
                return "LINK SECURITIES";
            case "3860":
                return "JEFFERIES INTERNATIONAL LIMITED";
            case "9000":
            case "9992":
            case "9996":
            case "9030":
                return "BANCO DE ESPAÑA";
            case "9017":
                return "FONDO DE REESTRUCTURACIÓN ORDENADA BANCARIA (FROB)";
            case "9019":
                return "FONDO DE GARANTIA DE DEPOSITOS EN ENTIDADES DE CREDITO";
            case "9029":
                return "BANCO DE ESPAÑA. RMS";

            case "9094":
            case "9095":
                return "BME CLEARING";
            case "9096":
                return "SOCIEDAD DE GESTIÓN DE LOS SISTEMAS DE REGISTRO";
            case "9098":
                return "BME CLEARING";
            case "9983":
                return "TESORO PUBLICO LINEA DE CREDITO";
            case "9987":
                return "TESORO PÚBLICO COLATERAL SWAP";
            case "9988":
                return "TESORO PÚBLICO TRASPASO DE DEPOSITOS";
            case "9050":
                return "TGSS FONDO DE RESERVA";
            case "9048":
                return "TGGS CUENTA CENTRAL DE ACTIVOS";
            case "9049":
                return "TGGS FONDO DE PREVENCIÓN Y REHABILITACIÓN";
            case "1870":
                return "CLEARSTREAM BANKING FRANKFURT";
            case "3842":
                return "BNP PARIBAS PARIS";
            case "9038":
                return "BANCO DE ESPAÑA";
            case "1903":
                return "DANMARKS NATIONALBANK";
            case "1904":
                return "DEUTSCHE BUNDESBANK";
            case "1905":
                return "BANK OF GRECE";
            case "1907":
                return "BANQUE DE FRANCE";
            case "1908":
                return "CENTRAL BANK OF IRELAND";
            case "1909":
                return "BANCA D'ITALIA";
            case "1910":
                return "BANQUE CENTRAL DE LUXEMBOURG";
            case "1911":
                return "NEDERLANDSCHE BANK";
            case "1912":
                return "OESTERREISCHE NATIONALBANK";
            case "1913":
                return "BANCO DE PORTUGAL";
            case "1914":
                return "SUOMEN PANKKI";
            case "1916":
                return "BANK OF ENGLAND";
            case "1917":
                return "BANKA SLOVENIJE";
            case "1918":
                return "BANCO CENTRAL DE CHIPRE";
            case "1921":
                return "BANCO CENTRAL DE MALTA";
            case "1922":
                return "BANCO CENTRAL DE ESTONIA";
            case "1924":
                return "NARODNA BANKA SLOVENSKA";
            case "1902":
                return "BANQUE NATIONALE DE BELGIQUE";
            case "9036":
                return "FONDO DE REESTRUCTURACIÓN ORDENADA BANCARIA (FROB)-GESTION DE TESORERIA";
            case "3867":
                return "BANQUE CENTRALE DE COMPENSATION (LCH CLEARNET SA) - COLLATERAL INSTRUCTION";
            case "3866":
                return "BANQUE CENTRALE DE COMPENSATION (LCH CLEARNET SA) - DEFAULT INSTRUCTION";
            case "3863":
                return "BANQUE CENTRALE DE COMPENSATION (LCH CLEARNET SA)";
            case "9037":
                return "BANCO DE ESPAÑA. PROGRAMA COMPRA COVERED BONDS 3";
            case "1953":
                return "MONTE TITOLI";
            case "2000":
                return "CECABANK";

            case "7020":
                return "EUROCLEAR FRANCE";
            case "7040":
                return "BM&F BOVESPA";
            case "7030":
                return "CVSA";
            case "7050":
                return "EUROCLEAR NETHERLANDS";

            // Any code not listed ends here, including the empty string that stands in for null
            // input, and this return also keeps control from reaching the final return.
            default:
                return "";
        }
        // Reached only from case 3809, because every other branch returns; if that break were
        // deleted, 3809 would fall through into case 3513 and return its text instead.
        return "BARCLAYS BANK PLC";
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getControlDigit() {
        return controlDigit;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Splits the stored expiry text after its first two characters: "1225" gives "12" + "/" + "25"
     * = "12/25", and "12345" gives "12/345" because the rest is kept whole. Text of two characters
     * or fewer, such as "12", gives null, as does null itself, and the characters are never
     * checked to be digits.
     */
    public String getFormattedExpireDate() {
        if (getExpireDate() != null && getExpireDate().length() > 2) {
            return getExpireDate().substring(0, 2) + "/" + getExpireDate().substring(2);
        } else {
            return null;
        }
    }

    public String getIban() {
        return iban;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSepaDate() {
        return sepaDate;
    }

    public String getSepaNumber() {
        return sepaNumber;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean getState() {
        return state;
    }

    public String getStateReason() {
        return stateReason;
    }

    public String getType() {
        return type;
    }

    /**
     * Because the field and this getter share the name isDefault, the matching setter is
     * setDefault rather than setIsDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public boolean isProfessional() {
        return professional;
    }

    public boolean isReplicaMedioPago() {
        return replicaMedioPago;
    }

    /**
     * Setters, like the getters, store the value as given, with no validation or null checks.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setControlDigit(String controlDigit) {
        this.controlDigit = controlDigit;
    }

    public void setDefault(boolean defaultMethod) {
        isDefault = defaultMethod;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setProfessional(boolean professional) {
        this.professional = professional;
    }

    public void setReplicaMedioPago(boolean replicaMedioPago) {
        this.replicaMedioPago = replicaMedioPago;
    }

    public void setSepaDate(String sepaDate) {
        this.sepaDate = sepaDate;
    }

    public void setSepaNumber(String sepaNumber) {
        this.sepaNumber = sepaNumber;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStateReason(String stateReason) {
        this.stateReason = stateReason;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field in declaration order, showing null Strings as the word null; a new field
     * appears here only if it is added by hand.
     */
    @Override
    public String toString() {
        return "PaymentMethod{" +
                "paymentId='" + paymentId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", iban='" + iban + '\'' +
                ", bank='" + bank + '\'' +
                ", bankBranch='" + bankBranch + '\'' +
                ", controlDigit='" + controlDigit + '\'' +
                ", account='" + account + '\'' +
                ", state=" + state +
                ", type='" + type + '\'' +
                ", sepaNumber='" + sepaNumber + '\'' +
                ", sepaDate='" + sepaDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", cardToken='" + cardToken + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", stateReason='" + stateReason + '\'' +
                ", professional=" + professional +
                ", isDefault=" + isDefault +
                ", replicaMedioPago=" + replicaMedioPago +
                '}';
    }

    /**
     * Takes all twenty fields in declaration order. Many neighbouring parameters are Strings, so
     * swapping two arguments still compiles and quietly stores values in the wrong fields; clone
     * below depends on this order being right.
     */
    public PaymentMethod(String paymentId, String clientId, String iban, String bank, String bankBranch, String controlDigit, String account, boolean state, String type, String sepaNumber, String sepaDate, String expireDate, String cardToken, String cardNumber, String serviceType, String invoiceType, String stateReason, boolean professional, boolean isDefault, boolean replicaMedioPago) {
        this.paymentId = paymentId;
        this.clientId = clientId;
        this.iban = iban;
        this.bank = bank;
        this.bankBranch = bankBranch;
        this.controlDigit = controlDigit;
        this.account = account;
        this.state = state;
        this.type = type;
        this.sepaNumber = sepaNumber;
        this.sepaDate = sepaDate;
        this.expireDate = expireDate;
        this.cardToken = cardToken;
        this.cardNumber = cardNumber;
        this.serviceType = serviceType;
        this.invoiceType = invoiceType;
        this.stateReason = stateReason;
        this.professional = professional;
        this.isDefault = isDefault;
        this.replicaMedioPago = replicaMedioPago;
    }

    /**
     * Copies through the full constructor instead of Object.clone, so the class needs no Cloneable
     * and no CloneNotSupportedException can arise. Every field is a String or a primitive boolean,
     * and Strings are immutable, so the copy can be changed through its setters without touching
     * the source. A field added to the class but not passed here is lost in the copy and left at
     * null or false.
     */
    @Override
    public PaymentMethod clone() {
        return new PaymentMethod(paymentId, clientId, iban, bank, bankBranch, controlDigit, account, state, type, sepaNumber, sepaDate, expireDate, cardToken, cardNumber, serviceType, invoiceType, stateReason, professional, isDefault, replicaMedioPago);
    }
}
