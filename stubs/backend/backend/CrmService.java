package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the back-end replacement (stubs/backend): the CRM service - the client and its
 * configuration, vehicles, payment methods, addresses, toll devices (OBES), documents, loyalty
 * cards and promotions (api/CrmAPI v1 with ?token= and ServiceResponse answers, api/CrmAPIv2,
 * services/apis/CrmAPIv3 for v3 and v4).
 */
final class CrmService extends Router.Service {

    /** Common_operations.INVALID_PROMOTIONAL_CODE: the screen that asked shows the refusal itself. */
    static final int INVALID_PROMOTIONAL_CODE = 411011;

    CrmService(Store store) {
        super(store);
        store.shared("direcciones").addAll(store.seedArray("direcciones"));
        clients();
        paymentMethods();
        vehiclesAndDevices();
        addressesAndDocuments();
        loyaltyAndPromotions();
        version1();
    }

    private void clients() {
        on("GET", "Clientes", r -> client(r.user(), "true".equals(r.query("numObes"))));
        on("PUT", "Clientes", r -> {
            JsonObject update = r.object();
            update.remove("email");
            update.remove("claveUnica");
            Store.merge(r.user().client(), update);
            return Router.Reply.ok();
        });
        on("PUT", "Clientes/Personal", r -> {
            JsonObject client = r.user().client();
            if (!client.has("clientePersonal") || !client.get("clientePersonal").isJsonObject()) client.add("clientePersonal", new JsonObject());
            Store.merge(client.getAsJsonObject("clientePersonal"), r.object());
            return Router.Reply.ok();
        });
        on("PUT", "Clientes/PBC", r -> {
            Store.User user = r.user();
            applyUpgradeData(user, r.object());
            return client(user, false);
        });
        on("PUT", "Upgrade", r -> {
            Store.User user = r.user();
            JsonObject body = r.object();
            if (body.has("agrupacionFinal")) {
                String promotion = Store.text(body, "Promocion");
                JsonObject plan = Store.find(store.seedArray("planesUpgrade.planes"), "codigoPlan", promotion);
                if (promotion != null && plan == null) throw new Router.Fail(400, "El plan " + promotion + " no existe");
                user.client().addProperty("tipoAgrupacion", Store.text(body, "agrupacionFinal"));
                JsonElement methods = body.get("MedioPago");
                if (methods != null && methods.isJsonArray()) {
                    for (JsonElement method : methods.getAsJsonArray()) {
                        if (method.isJsonObject()) addPaymentMethod(store, user, cardFromApp(method.getAsJsonObject()), null);
                    }
                }
                if (plan != null) {
                    addDevice(user, Store.copy(new JsonObject(), plan, "idPromocion=codigoPlan", "nombrePromocion=nombrePlan", "descripcionPromocion=txtPlan"));
                }
                return client(user, false);
            } else {
                applyUpgradeData(user, body);
            }
            return Router.Reply.ok();
        });
        on("GET", "Clientes/Configuracion/{version}", r -> configuration(r.user()));
        on("GET", "UserInfo", r -> {
            JsonObject client = r.user().client();
            JsonArray properties = new JsonArray();
            for (String key : new String[]{"tipoAgrupacion", "tipoCliente", "idiomaPreferente", "canalAltaTexto"}) {
                JsonObject property = new JsonObject();
                property.addProperty("clave", "bd_" + key);
                property.add("valor", client.get(key));
                properties.add(property);
            }
            return properties;
        });
        on("GET", "Upgrade/PlanesUpgrade", r -> store.seedObject("planesUpgrade"));
    }

    /** The client as GET Clientes gives it: its stored record with the counts and default payment method of now. */
    private JsonObject client(Store.User user, boolean withObes) {
        JsonObject client = user.client().deepCopy();
        client.addProperty("numObes", user.list("obes").size());
        JsonObject defaultMethod = Store.find(user.list("mediosPago"), "predeterminado", "true");
        client.addProperty("medioPago", defaultMethod == null ? null : Store.text(defaultMethod, "idMedioPago"));
        return client;
    }

    /** The app's configuration for the client's collective: the seed's, with that collective's overrides. */
    private JsonObject configuration(Store.User user) {
        JsonObject configuration = store.seedObject("configuracion");
        String collective = Store.text(user.client(), "tipoAgrupacion");
        Store.merge(configuration, store.seedObject("configuracionPorAgrupacion." + (collective == null || collective.isEmpty() ? "premium" : collective)));
        return configuration;
    }

    /** UpgradeClient (capitalised keys) onto the client record. */
    private void applyUpgradeData(Store.User user, JsonObject data) {
        JsonObject client = user.client();
        String[][] fields = {{"TipoDocumento", "tipoDocumento"}, {"NumeroDocumento", "documentoIdentidad"}, {"TipoCliente", "tipoCliente"},
                {"Nombre", "nombre"}, {"Apellidos", "apellidos"}, {"RazonSocial", "razonSocial"}, {"TelefonoMovil", "telefonoMovil"},
                {"Nacionalidad", "nacionalidad"}, {"Idioma", "idiomaPreferente"}, {"ComunicacionesComerciales", "comunicacionComercial"}};
        for (String[] field : fields) {
            if (data.has(field[0]) && !data.get(field[0]).isJsonNull()) client.add(field[1], data.get(field[0]));
        }
        if (data.has("Direccion") && data.get("Direccion").isJsonObject()) {
            JsonObject address = data.getAsJsonObject("Direccion").deepCopy();
            address.addProperty("idDireccion", store.nextId());
            store.shared("direcciones").add(address);
            client.addProperty("direccionCliente", Store.text(address, "idDireccion"));
        }
    }

    private void paymentMethods() {
        on("GET", "MedioPago", r -> defaultPaymentMethod(r.user()));
        on("GET", "MedioPago/Defecto", r -> defaultPaymentMethod(r.user()));
        on("POST", "MedioPago", r -> addPaymentMethod(store, r.user(), cardFromApp(r.object()), true));
        on("POST", "MedioPago/Personal", r -> addPaymentMethod(store, r.user(), cardFromApp(r.object()), false));
        on("PUT", "MedioPago", r -> {
            JsonObject update = r.object();
            JsonObject method = paymentMethod(r.user(), Store.text(update, "idMedioPago"));
            Store.merge(method, update);
            return Router.Reply.ok();
        });
        on("PUT", "MedioPago/Replica/{idMedioPago}", r -> {
            Store.User user = r.user();
            JsonObject method = paymentMethod(user, r.param("idMedioPago"));
            JsonObject replica = method.deepCopy();
            if (r.json().isJsonObject()) Store.merge(replica, r.object());
            replica.addProperty("profesional", false);
            replica.addProperty("predeterminado", false);
            method.addProperty("replicaMedioPago", true);
            return addPaymentMethod(store, user, replica, false);
        });
        on("PUT", "MedioPago/Predeterminado/{idMedioPago}", r -> {
            Store.User user = r.user();
            JsonObject chosen = paymentMethod(user, r.param("idMedioPago"));
            makeDefault(user, chosen);
            return Router.Reply.ok();
        });
        on("DELETE", "MedioPago", r -> {
            Store.User user = r.user();
            JsonObject method = paymentMethod(user, r.query("idMedioPago"));
            Store.remove(user.list("mediosPago"), "idMedioPago", r.query("idMedioPago"));
            JsonObject next = sameService(user, method, false);
            if (method.get("predeterminado").getAsBoolean() && next != null) next.addProperty("predeterminado", true);
            return Router.Reply.ok();
        });
        on("GET", "MedioPago/Listado", r -> {
            Store.User user = r.user();
            JsonObject list = new JsonObject();
            JsonArray personal = new JsonArray();
            JsonArray professional = new JsonArray();
            boolean split = "true".equals(r.query("split"));
            boolean replica = false;
            for (JsonElement method : user.list("mediosPago")) {
                JsonObject object = method.getAsJsonObject();
                (!split || object.has("profesional") && object.get("profesional").getAsBoolean() ? professional : personal).add(object);
                replica |= object.has("replicaMedioPago") && object.get("replicaMedioPago").getAsBoolean();
            }
            list.add("personales", personal);
            list.add("profesionales", professional);
            list.addProperty("replicaMedioPago", replica);
            return list;
        });
    }

    /** A new card as the app hands it on carries the gateway's expiry (YYMM); the app reads a card's as MMYY. */
    private static JsonObject cardFromApp(JsonObject method) {
        String expiry = Store.text(method, "fechaCaducidad");
        if (method.has("numeroTarjeta") && expiry != null && expiry.matches("\\d{4}")) {
            method.addProperty("fechaCaducidad", expiry.substring(2) + expiry.substring(0, 2));
        }
        return method;
    }

    private Object defaultPaymentMethod(Store.User user) {
        JsonObject method = Store.find(user.list("mediosPago"), "predeterminado", "true");
        return method == null ? new Router.Reply(204, "application/json", new byte[0]) : method;
    }

    private JsonObject paymentMethod(Store.User user, String id) {
        JsonObject method = Store.find(user.list("mediosPago"), "idMedioPago", id);
        if (method == null) throw new Router.Fail(404, "El medio de pago " + id + " no existe");
        return method;
    }

    /** PaymentMethod's type of a bank account (NewBankAccountActivity). */
    static final String BANK_ACCOUNT = "62dffe2b-f14a-e411-9409-005056b21773";

    /**
     * Keeps a payment method the app sends; it becomes its service type's default when it asks to or
     * is the first. A bank account replaces the account of its service and billing in use, since
     * the bill-payment list shows every one. Answers its id.
     */
    static String addPaymentMethod(Store store, Store.User user, JsonObject method, Boolean professional) {
        JsonObject stored = method.deepCopy();
        String id = store.nextId();
        stored.addProperty("idMedioPago", id);
        stored.addProperty("codigoCliente", Store.text(user.client(), "claveUnica"));
        stored.addProperty("estado", true);
        if (professional != null) stored.addProperty("profesional", professional);
        if (!stored.has("profesional")) stored.addProperty("profesional", false);
        String number = Store.text(stored, "numeroTarjeta");
        if (number != null && number.length() > 10) stored.addProperty("numeroTarjeta", number.substring(0, 6) + "******" + number.substring(number.length() - 4));
        boolean asked = stored.has("predeterminado") && !stored.get("predeterminado").isJsonNull() && stored.get("predeterminado").getAsBoolean();
        stored.addProperty("predeterminado", false);
        if (BANK_ACCOUNT.equalsIgnoreCase(Store.text(stored, "tipo"))) {
            for (java.util.Iterator<JsonElement> it = user.list("mediosPago").iterator(); it.hasNext(); ) {
                JsonObject other = it.next().getAsJsonObject();
                if (java.util.Objects.equals(Store.text(other, "tipoServicio"), Store.text(stored, "tipoServicio"))
                        && java.util.Objects.equals(Store.text(other, "profesional"), Store.text(stored, "profesional"))) it.remove();
            }
        }
        user.list("mediosPago").add(stored);
        if (asked || sameService(user, stored, true) == null) makeDefault(user, stored);
        return id;
    }

    /** The first method of the same service type (in-app or invoices) as the given one, only a default one if asked. */
    private static JsonObject sameService(Store.User user, JsonObject method, boolean isDefault) {
        for (JsonElement element : user.list("mediosPago")) {
            JsonObject other = element.getAsJsonObject();
            if (java.util.Objects.equals(Store.text(other, "tipoServicio"), Store.text(method, "tipoServicio"))
                    && (!isDefault || other.get("predeterminado").getAsBoolean())) return other;
        }
        return null;
    }

    /** A service type has one default method: the chosen one. */
    private static void makeDefault(Store.User user, JsonObject chosen) {
        for (JsonElement element : user.list("mediosPago")) {
            JsonObject other = element.getAsJsonObject();
            if (java.util.Objects.equals(Store.text(other, "tipoServicio"), Store.text(chosen, "tipoServicio"))) {
                other.addProperty("predeterminado", other == chosen);
            }
        }
    }

    private void vehiclesAndDevices() {
        on("GET", "vehiculos", r -> r.user().list("vehiculos"));
        on("POST", "vehiculos", r -> {
            Store.User user = r.user();
            JsonObject vehicle = r.object();
            String plate = Store.text(vehicle, "matricula");
            if (plate == null || plate.trim().isEmpty()) throw new Router.Fail(400, "La matrícula es obligatoria");
            if (Store.find(user.list("vehiculos"), "matricula", plate) != null) throw new Router.Fail(400, "Ya tiene un vehículo con la matrícula " + plate);
            vehicle.addProperty("id", store.nextId());
            user.list("vehiculos").add(vehicle);
            return Store.text(vehicle, "id");
        });
        on("PUT", "vehiculos", r -> {
            JsonObject update = r.object();
            JsonObject vehicle = Store.find(r.user().list("vehiculos"), "id", Store.text(update, "id"));
            if (vehicle == null) throw new Router.Fail(400, "El vehículo no existe");
            Store.merge(vehicle, update);
            return Router.Reply.ok();
        });
        on("DELETE", "vehiculos/{vehicleId}", r -> {
            if (!Store.remove(r.user().list("vehiculos"), "id", r.param("vehicleId"))) throw new Router.Fail(404, "El vehículo no existe");
            return Router.Reply.ok();
        });
        on("GET", "OBES", r -> {
            Store.User user = r.user();
            JsonArray obes = new JsonArray();
            for (JsonElement element : user.list("obes")) {
                JsonObject obe = element.getAsJsonObject().deepCopy();
                if (r.query("estado") != null && !r.query("estado").equals(Store.text(obe, "estado"))) continue;
                JsonArray vehicles = new JsonArray();
                if ("true".equals(r.query("recuperarVehiculos"))) {
                    for (JsonElement vehicle : user.list("vehiculos")) {
                        if (Store.text(obe, "id").equals(Store.text(vehicle.getAsJsonObject(), "idObe"))) vehicles.add(vehicle);
                    }
                }
                obe.add("vehiculos", vehicles);
                obes.add(obe);
            }
            return obes;
        });
        on("POST", "OBES", r -> {
            Store.User user = r.user();
            int count = r.query("numeroObes") == null ? 1 : Integer.parseInt(r.query("numeroObes"));
            JsonArray ids = new JsonArray();
            for (int i = 0; i < count; i++) ids.add(addDevice(user, r.object().deepCopy()));
            return ids;
        });
    }

    /** A toll device (OBE) ordered for the user, pending delivery. Answers its id. */
    private String addDevice(Store.User user, JsonObject obe) {
        String id = store.nextId();
        obe.addProperty("id", id);
        obe.addProperty("pan", "7078" + String.format("%012d", Long.parseLong(id)));
        obe.addProperty("estado", "Pendiente");
        obe.addProperty("estadoLogistico", "Pendiente de envío");
        obe.addProperty("fechaAlta", Store.now());
        user.list("obes").add(obe);
        return id;
    }

    private void addressesAndDocuments() {
        on("POST", "Direcciones", r -> {
            JsonObject address = r.object();
            address.addProperty("idDireccion", store.nextId());
            store.shared("direcciones").add(address);
            return Store.text(address, "idDireccion");
        });
        on("PUT", "Direcciones", r -> {
            JsonObject update = r.object();
            Store.merge(address(Store.text(update, "idDireccion")), update);
            return Router.Reply.ok();
        });
        on("GET", "Direcciones/{idDireccion}", r -> {
            r.user();
            return address(r.param("idDireccion"));
        });
        on("GET", "Documentos", r -> {
            Store.User user = r.user();
            JsonArray documents = new JsonArray();
            for (JsonElement element : store.seedArray("documentos")) {
                JsonObject document = element.getAsJsonObject();
                if (r.query("tipo") != null && !r.query("tipo").equals(Store.text(document, "tipoDocumento"))) continue;
                JsonObject accepted = Store.find(user.list("documentosAceptados"), "tipoDocumento", Store.text(document, "tipoDocumento"));
                int acceptedVersion = accepted == null ? 0 : accepted.get("versionAceptada").getAsInt();
                document.addProperty("versionAceptada", acceptedVersion);
                boolean pending = acceptedVersion < document.get("ultimaVersion").getAsInt();
                if ("PENDIENTES".equalsIgnoreCase(r.query("estado")) && !pending) continue;
                documents.add(document);
            }
            return documents;
        });
        on("POST", "Documentos/AceptarVersion", r -> {
            Store.User user = r.user();
            JsonObject body = r.object();
            JsonObject document = Store.find(store.seedArray("documentos"), "tipoDocumento", Store.text(body, "tipo"));
            if (document == null) throw new Router.Fail(404, "El documento no existe");
            Store.remove(user.list("documentosAceptados"), "tipoDocumento", Store.text(body, "tipo"));
            JsonObject accepted = new JsonObject();
            accepted.addProperty("tipoDocumento", Store.text(body, "tipo"));
            accepted.add("versionAceptada", document.get("ultimaVersion"));
            user.list("documentosAceptados").add(accepted);
            return Router.Reply.ok();
        });
        // Legal documents are public: sign-up's terms dialog fetches them before the user exists.
        on("GET", "Documentos/VersionDocumento", r -> {
            JsonObject document = Store.find(store.seedArray("documentos"), "tipoDocumento", r.query("tipo"));
            if (document == null) throw new Router.Fail(404, "El documento no existe");
            return Pdf.base64(Store.text(document, "titulo"), Store.text(document, "texto"));
        });
        on("GET", "RegistrosTablaAuxiliar/getPaises", r -> store.seedArray("paises"));
        on("GET", "getProvincias", r -> store.seedArray("provincias"));
    }

    private JsonObject address(String id) {
        JsonObject address = Store.find(store.shared("direcciones"), "idDireccion", id);
        if (address == null) throw new Router.Fail(404, "La dirección " + id + " no existe");
        return address;
    }

    private void loyaltyAndPromotions() {
        on("GET", "Fidelizacion/tipos", r -> byType(store.seedArray("tarjetasFidelizacion"), r.query("tipo")));
        on("GET", "Fidelizacion", r -> byType(r.user().list("fidelizacion"), r.query("tipo")));
        on("POST", "Fidelizacion", r -> {
            Store.User user = r.user();
            JsonObject card = r.object();
            JsonObject type = Store.find(store.seedArray("tarjetasFidelizacion"), "tipo", Store.text(card, "tipo"));
            if (type == null) {
                throw new Router.Fail(400, "Tipo de tarjeta de fidelización desconocido");
            }
            card.addProperty("id", store.nextId());
            // A new card (no number given) gets one; the card's codes carry its number.
            if (Store.text(card, "numero") == null || Store.text(card, "numero").isEmpty()) {
                card.addProperty("numero", String.format("7%012d", Long.parseLong(Store.text(card, "id"))));
            }
            JsonArray codes = new JsonArray();
            for (JsonElement code : type.getAsJsonArray("codificaciones")) {
                JsonObject codification = new JsonObject();
                codification.add("tipo", code);
                codification.addProperty("contenido", Store.text(card, "numero"));
                codes.add(codification);
            }
            card.add("codificaciones", codes);
            card.addProperty("fechaCaducidad", java.time.LocalDate.now().plusYears(3) + "T00:00:00");
            if (user.list("fidelizacion").size() == 0) card.addProperty("predeterminada", true);
            user.list("fidelizacion").add(card);
            return Store.text(card, "id");
        });
        on("DELETE", "Fidelizacion/{cardId}", r -> {
            if (!Store.remove(r.user().list("fidelizacion"), "id", r.param("cardId"))) throw new Router.Fail(404, "La tarjeta no existe");
            return Router.Reply.ok();
        });
        on("GET", "PromocionesCliente/Validar", r -> {
            JsonObject code = promotionCode(r.query("codigoPromocional"), r.user());
            if ("true".equals(Store.text(code, "consumido")) || java.time.LocalDateTime.parse(Store.text(code, "fechaFin")).isBefore(java.time.LocalDateTime.now())) {
                throw new Router.Fail(400, "La promoción ya se ha usado o ha terminado");
            }
            JsonObject confirmation = new JsonObject();
            confirmation.addProperty("texto", Store.text(code, "nombre_promocion"));
            return confirmation;
        });
        on("GET", "Promociones/ConsultaCodigoPromocional", r -> {
            Store.User user = r.user();
            JsonObject code = promotionCode(r.query("codigoPromocional"), user);
            code.addProperty("claveUnica", Store.text(user.client(), "claveUnica"));
            return code;
        });
        on("POST", "Promociones/AdquisicionPromocion", r -> {
            r.user().list("promocionesAdquiridas").add(r.object());
            return Router.Reply.ok();
        });
        on("POST", "Promociones/AdquisicionPromocionAlta", r -> {
            Store.User user = r.user();
            for (JsonElement code : r.array()) {
                JsonObject acquired = new JsonObject();
                acquired.add("idPromocion", code);
                user.list("promocionesAdquiridas").add(acquired);
            }
            return Router.Reply.ok();
        });
        on("POST", "SolicitudServicio", r -> {
            Store.User user = "".equals(r.version) ? store.userByToken(r.token()) : r.user();
            if (user == null) return LoginService.invalidToken();
            user.list("solicitudes").add(r.object());
            return LoginService.serviceResponse("OK");
        });
    }

    /** A seeded promotion code, or another client's invitation code, which brings the invitation's promotion. */
    private JsonObject promotionCode(String code, Store.User user) {
        JsonObject promotion = Store.find(store.seedArray("codigosPromocionales"), "codigo", code);
        if (promotion != null) return promotion;
        Store.User friend = store.userByInvitationCode(code);
        if (friend == user) throw new Router.Fail(400, "No puede usar su propio código de invitación");
        if (friend == null) throw new Router.Fail(400, "El código promocional no es válido");
        JsonObject invitation = store.seedObject("promocionInvitacion");
        invitation.addProperty("codigo", code.toUpperCase());
        return invitation;
    }

    private static JsonArray byType(JsonArray list, String type) {
        if (type == null) return list;
        JsonArray filtered = new JsonArray();
        for (JsonElement element : list) {
            if (type.equals(Store.text(element.getAsJsonObject(), "tipo"))) filtered.add(element);
        }
        return filtered;
    }

    /** api/CrmAPI: the token as ?token=, every answer a ServiceResponse with its data as JSON in "resultado". */
    private void version1() {
        on("GET", "RegistrosTablaAuxiliar/{tabla}", r -> {
            JsonElement table = store.seed("tablasAuxiliares." + r.param("tabla"));
            if (table == null) throw v1Error("404", "Tabla desconocida");
            return result(table);
        });
        on("GET", "Promociones/PromocionesCliente", r -> v1(r, user -> store.seedArray("promociones")));
        on("GET", "Promociones/Promocion", r -> v1(r, user -> {
            JsonObject promotion = Store.find(store.seedArray("promociones"), "id_promocion", r.query("id_promocion"));
            if (promotion == null) throw v1Error("404", "La promoción no existe");
            return promotion;
        }));
        on("GET", "Promociones/PromocionesCodigo", r -> v1(r, user -> byField(store.seedArray("promociones"), "codigo_agrupador", r.query("codigo_agrupador"))));
        // A code names one promotion, answered as that one object (NewProductActivity reads a JSONObject).
        on("GET", "Promociones/PromocionesPorCodigo", r -> v1(r, user -> {
            JsonObject found = Store.find(store.seedArray("promociones"), "codigo_promocion", r.query("codigo_promocional"));
            if (found == null) throw v1Error(String.valueOf(INVALID_PROMOTIONAL_CODE), "El código promocional no es válido");
            return found;
        }));
        on("GET", "HistoricoNotificacion", r -> v1(r, user -> {
            JsonObject notification = Store.find(user.list("notificaciones"), "id", r.query("historico_notificacion"));
            if (notification == null) throw v1Error("404", "La notificación no existe");
            notification.addProperty("leida", true);
            // The app reads the answer as whether the mark was saved.
            return new JsonPrimitive(true);
        }));
        on("GET", "HistoricoNotificacion/NotificacionesCliente", r -> v1(r, user -> user.list("notificaciones")));
        on("GET", "HistoricoNotificacion/NotificacionesClienteNoLeidas", r -> {
            Store.User user = store.userByToken(r.token());
            if (user == null) return LoginService.invalidToken();
            int unread = 0;
            for (JsonElement notification : user.list("notificaciones")) {
                if (!notification.getAsJsonObject().has("leida") || !notification.getAsJsonObject().get("leida").getAsBoolean()) unread++;
            }
            return LoginService.serviceResponse(String.valueOf(unread));
        });
        on("POST", "VEHICULOS", r -> v1(r, user -> {
            JsonObject old = r.object();
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("id", store.nextId());
            Store.copy(vehicle, old, "matricula", "marca", "modelo", "tipo=tipo_vehiculo", "idObe=id_obe");
            user.list("vehiculos").add(vehicle);
            return vehicle.get("id");
        }));
        on("PUT", "OBES/Alias/{id_obe}", r -> v1(r, user -> {
            JsonObject obe = Store.find(user.list("obes"), "id", r.param("id_obe"));
            if (obe == null) throw v1Error("404", "El dispositivo no existe");
            obe.addProperty("alias", r.query("alias"));
            return obe.get("alias");
        }));
        on("DELETE", "OBES", r -> v1(r, user -> {
            for (String id : r.query.getOrDefault("id_obe", java.util.Collections.emptyList())) {
                Store.remove(user.list("obes"), "id", id);
            }
            return user.list("obes");
        }));
        on("GET", "OBES/ObesClienteDatos", r -> v1(r, user -> user.list("obes")));
    }

    private interface V1 {
        JsonElement answer(Store.User user);
    }

    private JsonObject v1(Router.Request r, V1 call) {
        Store.User user = store.userByToken(r.token());
        return user == null ? LoginService.invalidToken() : result(call.answer(user));
    }

    /** A v1 error travels in a 200 ServiceResponse, as CustomCallback reads it. */
    private static Router.Fail v1Error(String code, String message) {
        return new Router.Fail(Router.Reply.json(200, LoginService.serviceError(code, message)));
    }

    /** A ServiceResponse carrying data: RestClient's deserializer turns it into JSON text. */
    private static JsonObject result(JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("hayError", false);
        response.addProperty("codigo", "200");
        response.add("resultado", data);
        return response;
    }

    private static JsonArray byField(JsonArray list, String field, String value) {
        JsonArray filtered = new JsonArray();
        for (JsonElement element : list) {
            if (value != null && value.equals(Store.text(element.getAsJsonObject(), field))) filtered.add(element);
        }
        return filtered;
    }
}
