/*
 * Answers websocket parameter requests by mapping a request name to a ParamPair and reading or
 * writing ParamStore at that pair's two numbers. handleRequest routes by name: names containing
 * GET_ are read through getParams, names containing SET_ are written through setParams, and a few
 * names get their own handling. Each branch yields a string or null. A string is wrapped in a
 * PARAMETER WebsocketRequestResponse and serialized with the shared Gson, while null becomes the
 * fixed invalid-parameter reply.
 */
package unnamed;

import android.util.Log;

import br.com.dormevex.integrationHttp.objects.RequestObject;
import br.com.dormevex.integrationHttp.objects.WebsocketObject;
import br.com.dormevex.integrationHttp.objects.WebsocketRequestResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ParamRequestHandler {

  public final Gson gson = new Gson();

  /**
   * Maps each readable request name to the ParamStore position it reads. Several names share a
   * position: GET_PARAM_HAS_CELLULAR_SIGNAL and GET_PARAM_LAST_CELL_COMM_TIME both map to (962,
   * 2).
   */
  public final Map getParams = MapsKt.mapOf(
      TuplesKt.to("GET_PARAM_IS_BAPTIZED", new ParamPair(986, 2)),
      TuplesKt.to("GET_PARAM_WIFI_SSID", new ParamPair(218, 1)),
      TuplesKt.to("GET_PARAM_ACCOUNT_NUMBER", new ParamPair(682, 1)),
      TuplesKt.to("GET_PARAM_ALT_COMM_DEVICE_POLL_INTERVAL_S", new ParamPair(1015, 2)),
      TuplesKt.to("GET_PARAM_ALT_COMM_FIRMWARE_VERSION", new ParamPair(507, 1)),
      TuplesKt.to("GET_PARAM_ALTERNATIVE_COMM_DEVICE_ADDRESS", new ParamPair(1019, 2)),
      TuplesKt.to("GET_PARAM_CELL_IP_ADDRESS", new ParamPair(960, 2)),
      TuplesKt.to("GET_PARAM_CLIENT_LOGS_DIRECTORY", new ParamPair(452, 1)),
      TuplesKt.to("GET_PARAM_COMM_UNIT_DEVICE_TYPE", new ParamPair(250, 1)),
      TuplesKt.to("GET_PARAM_CURRENT_COMM_MODE", new ParamPair(985, 2)),
      TuplesKt.to("GET_PARAM_EXT_DEV_COMM_TYPE", new ParamPair(464, 1)),
      TuplesKt.to("GET_PARAM_FTP_LOGS_STATUS", new ParamPair(484, 1)),
      TuplesKt.to("GET_PARAM_HAS_CELLULAR_SIGNAL", new ParamPair(962, 2)),
      TuplesKt.to("GET_PARAM_HAS_SATELLITE_SIGNAL", new ParamPair(987, 2)),
      TuplesKt.to("GET_PARAM_HAS_UPDATE_PENDING", new ParamPair(40000, 1)),
      TuplesKt.to("GET_PARAM_HOM_WIFI_SERIAL_DEV_FW_VERSIONLIST", new ParamPair(505, 1)),
      TuplesKt.to("GET_PARAM_HW_CONTROL_DISABLE", new ParamPair(248, 1)),
      TuplesKt.to("GET_PARAM_ICCID1", new ParamPair(230, 1)),
      TuplesKt.to("GET_PARAM_IGNITION_STATUS", new ParamPair(1072, 2)),
      TuplesKt.to("GET_PARAM_IMEI1", new ParamPair(609, 1)),
      TuplesKt.to("GET_PARAM_LAST_CELL_COMM_TIME", new ParamPair(962, 2)),
      TuplesKt.to("GET_PARAM_LAST_CELL_CONNECTION_STATUS", new ParamPair(1054, 2)),
      TuplesKt.to("GET_PARAM_LAST_SAT_COMM_TIME", new ParamPair(1024, 2)),
      TuplesKt.to("GET_PARAM_LAST_SAT_CONNECTION_STATUS", new ParamPair(1055, 2)),
      TuplesKt.to("GET_PARAM_LOCAL_DISABLE_VPN_COMMUNICATION", new ParamPair(1068, 2)),
      TuplesKt.to("GET_PARAM_LOCAL_DISABLE_WIFI_COMMUNICATION", new ParamPair(1023, 2)),
      TuplesKt.to("GET_PARAM_OUT_OF_BAND_MSG_PATH", new ParamPair(1039, 2)),
      TuplesKt.to("GET_PARAM_PHONE_PROVIDER_NAME", new ParamPair(1016, 2)),
      TuplesKt.to("GET_PARAM_PROXY_APPS_ON_WHITE_LIST", new ParamPair(402, 1)),
      TuplesKt.to("GET_PARAM_SERVER_IP1", new ParamPair(86, 1)),
      TuplesKt.to("GET_PARAM_SERVER_PORT1", new ParamPair(143, 1)),
      TuplesKt.to("GET_PARAM_SERVICE_VERSION", new ParamPair(604, 1)),
      TuplesKt.to("GET_PARAM_TIMEOUT_SEND_CELLULAR_MSG", new ParamPair(1013, 2)),
      TuplesKt.to("GET_PARAM_UC_ADDRESS", new ParamPair(686, 1)),
      TuplesKt.to("GET_PARAM_UC_STATUS", new ParamPair(965, 2)),
      TuplesKt.to("GET_PARAM_UC_SUBTYPE", new ParamPair(683, 1)),
      TuplesKt.to("GET_PARAM_USER_INTERFACE_VERSION", new ParamPair(606, 1)),
      TuplesKt.to("GET_PARAM_VPN_CONNECTION_STATUS", new ParamPair(1069, 2)),
      TuplesKt.to("GET_PARAM_WIFI_CONVERTER_SERIAL_NUMBER", new ParamPair(377, 1)),
      TuplesKt.to("GET_PARAM_WIFI_IP_ADDRESS", new ParamPair(219, 1)),
      TuplesKt.to("GET_PARAM_WIFI_SERIAL_DEV_FIRMWARE_VERSION", new ParamPair(505, 1))
  );

  /**
   * A SET_ name is accepted only if it is listed here. Each pair equals the position of its GET_
   * counterpart, so a written value can be read back through the matching GET_ name.
   */
  public final Map setParams = MapsKt.mapOf(
      TuplesKt.to("SET_PARAM_WIFI_SSID", new ParamPair(218, 1)),
      TuplesKt.to("SET_PARAM_ALT_COMM_DEVICE_POLL_INTERVAL_S", new ParamPair(1015, 2)),
      TuplesKt.to("SET_PARAM_LOCAL_DISABLE_VPN_COMMUNICATION", new ParamPair(1068, 2)),
      TuplesKt.to("SET_PARAM_LOCAL_DISABLE_WIFI_COMMUNICATION", new ParamPair(1023, 2)),
      TuplesKt.to("SET_PARAM_OUT_OF_BAND_MSG_PATH", new ParamPair(1039, 2)),
      TuplesKt.to("SET_PARAM_TIMEOUT_SEND_CELLULAR_MSG", new ParamPair(1013, 2)),
      TuplesKt.to("SET_PARAM_EXT_DEV_COMM_TYPE", new ParamPair(464, 1))
  );

  public final Map getGetParams() {
    return this.getParams;
  }

  public final Map getSetParams() {
    return this.setParams;
  }

  /**
   * This is a substring match, not a prefix test. handleRequest tests it before isSetParam, so a
   * name containing both GET_ and SET_ is treated as a read.
   */
  public final boolean isGetParam(String pParam) {
    Intrinsics.checkNotNullParameter(pParam, "pParam");
    return pParam.contains("GET_");
  }

  public final boolean isSetParam(String pParam) {
    Intrinsics.checkNotNullParameter(pParam, "pParam");
    return pParam.contains("SET_");
  }

  /**
   * Builds the error reply used whenever a request yields no value, echoing the requested name as
   * the second field.
   */
  public final String invalidParamResponse(String pParam) {
    Intrinsics.checkNotNullParameter(pParam, "pParam");
    WebsocketRequestResponse response = new WebsocketRequestResponse("PARAMETER", pParam, "Request Params are invalid or not found.", null);
    String json = gson.toJson(response);
    Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
    return json;
  }

  /**
   * Returns a JSON reply for each routed outcome. A GET_ or SET_ name missing from its map yields
   * the invalid reply rather than an exception.
   */
  public final String handleRequest(WebsocketObject pObjectPayload, JsonObject pJsonObject) {
    String result;
    Intrinsics.checkNotNullParameter(pObjectPayload, "pObjectPayload");
    Intrinsics.checkNotNullParameter(pJsonObject, "pJsonObject");
    String type = pObjectPayload.getParam1();
    JsonElement param2 = pJsonObject.get("param2");
    // param2 is parsed before the name is examined, so it must be present even for reads; a
    // missing param2 makes checkNotNull throw here.
    Intrinsics.checkNotNull(param2);
    RequestObject requestObject = RequestParser.INSTANCE.parseRequestObject(param2);

    if (this.isGetParam(type)) {
      ParamPair pair;
      // GET_PARAM_HAS_CELLULAR_SIGNAL is computed by readCellularRecent, the two comm-time names
      // are formatted, and every other GET_ name returns the stored string unchanged.
      if (!Intrinsics.areEqual(type, "GET_PARAM_HAS_CELLULAR_SIGNAL")) {
        if (Intrinsics.areEqual(type, "GET_PARAM_LAST_CELL_COMM_TIME")
            ? true
            : Intrinsics.areEqual(type, "GET_PARAM_LAST_SAT_COMM_TIME")) {
          pair = (ParamPair)this.getParams.get(type);
          if (pair != null) {
            String stored = this.readParamValue(pair);
            // An absent or empty stored string falls back to the integer at the same position,
            // formatted as seconds. Otherwise the string is parsed as a long and formatted as a
            // date.
            if (stored == null || stored.length() == 0) {
              NumberFormatter formatter = NumberFormatter.INSTANCE;
              long seconds = ParamStore.readInt(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue());
              result = formatter.formatSeconds(seconds);
            } else {
              NumberFormatter formatter = NumberFormatter.INSTANCE;
              long time = Long.parseLong(stored);
              result = formatter.formatLongDate(time);
            }
          } else {
            result = null;
          }
        } else {
          pair = (ParamPair)this.getParams.get(type);
          if (pair != null) {
            result = this.readParamValue(pair);
          } else {
            result = null;
          }
        }
      } else {
        pair = (ParamPair)this.getParams.get(type);
        if (pair != null) {
          result = this.readCellularRecent(pair);
        } else {
          result = null;
        }
      }
    } else if (this.isSetParam(type)) {
      // SET_PARAM_WIFI_SSID is delegated to SsidParamHandler, and SET_PARAM_EXT_DEV_COMM_TYPE goes
      // through the baptized check. Every other listed SET_ name uses the generic write-and-verify
      // path.
      if (!Intrinsics.areEqual(type, "SET_PARAM_WIFI_SSID")) {
        ParamPair pair;
        if (Intrinsics.areEqual(type, "SET_PARAM_EXT_DEV_COMM_TYPE")) {
          pair = (ParamPair)this.setParams.get(type);
          if (pair != null) {
            result = this.setExtDevCommType(pair, requestObject);
          } else {
            result = null;
          }
        } else {
          pair = (ParamPair)this.setParams.get(type);
          if (pair != null) {
            result = this.setParamValue(pair, requestObject);
          } else {
            result = null;
          }
        }
      } else {
        ParamPair pair = (ParamPair)this.setParams.get(type);
        if (pair != null) {
          result = SsidParamHandler.INSTANCE.apply(pair, requestObject);
        } else {
          result = null;
        }
      }
    } else {
      // A name containing neither GET_ nor SET_ is only logged here. result stays null, so the
      // invalid reply is built below.
      String message = type + " Request error: Invalid parameter type";
      Log.d("NanoWebsocket", message);
      this.invalidParamResponse(type);
      result = null;
    }

    String json;
    // A null result from any branch becomes the invalid-parameter reply. The two set helpers shown
    // here always return text, so their outcome is sent as a value, even on failure.
    if (result != null) {
      WebsocketRequestResponse response = new WebsocketRequestResponse("PARAMETER", type, result, null);
      Log.d("NanoWebsocket", "Requested " + type + ": " + result);
      json = gson.toJson(response);
    } else {
      json = this.invalidParamResponse(type);
    }

    return json;
  }

  /**
   * ParamStore errors are caught and logged with the pair, and null is returned, so handleRequest
   * answers with the invalid reply.
   */
  public final String readParamValue(ParamPair pParamPair) {
    Intrinsics.checkNotNullParameter(pParamPair, "pParamPair");

    String result;
    try {
      result = ParamStore.readString(((Number) pParamPair.getFirst()).intValue(), ((Number) pParamPair.getSecond()).intValue());
    } catch (Exception e) {
      String str = pParamPair + " Requested Error ";
      Log.d("NanoWebsocket", str);
      result = null;
    }
    return result;
  }

  /**
   * The pair's own position is used only in the error log. The result is "true" only when the
   * value at (985, 2) is not "0" and the integer at (962, 2) is less than 300 seconds older than
   * now.
   */
  public final String readCellularRecent(ParamPair pParamPair) {
    Intrinsics.checkNotNullParameter(pParamPair, "pParamPair");

    String result;
    try {
      String lastParam = ParamStore.readString(985, 2);
      boolean isConnected;
      if (Intrinsics.areEqual(lastParam, "0")) {
        isConnected = false;
      } else {
        // Example: with now 1000 and lastCellTime 701 the gap is 299, giving true; with
        // lastCellTime 700 the gap is 300, giving false. A stored time later than now makes the
        // gap negative, which also gives true.
        long now = Clock.now().getTime() / 1000L;
        long lastCellTime = ParamStore.readInt(962, 2);
        isConnected = now - lastCellTime < 300L;
      }

      result = String.valueOf(isConnected);
    } catch (Exception e) {
      String str = pParamPair + " Requested Error ";
      Log.d("NanoWebsocket", str);
      result = null;
    }

    return result;
  }

  /**
   * Writes the request's param1 as text, then reads it back. The result is "OK" only if the value
   * read equals the text written, so a store that alters or drops the value reports "Bad
   * Request.", as does any exception.
   */
  public final String setParamValue(ParamPair pair, RequestObject pParam2) {
    Intrinsics.checkNotNullParameter(pair, "pParamPair");
    Intrinsics.checkNotNullParameter(pParam2, "pParam2");

    String result;
    String param1 = String.valueOf(pParam2.getParam1());
    try {
      ParamStore.writeString(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), param1);
      String value = ParamStore.readString(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue());
      result = Intrinsics.areEqual(value, param1) ? "OK" : "Bad Request.";
    } catch (Exception e) {
      String str = pair + " Requested Error ";
      Log.d("NanoWebsocket", str);
      result = "Bad Request.";
    }
    return result;
  }

  public final String setExtDevCommType(ParamPair pParamPair, RequestObject pParam2) {
    Intrinsics.checkNotNullParameter(pParamPair, "pParamPair");
    Intrinsics.checkNotNullParameter(pParam2, "pParam2");

    String result;

    String param1 = String.valueOf(pParam2.getParam1());
    try {
      String baptizedStatus = "0";
      // A missing pair or a null stored status is treated as "0", which allows the write.
      ParamPair checkParam = (ParamPair)this.getParams.get("GET_PARAM_IS_BAPTIZED");
      if (checkParam != null) {
        checkParam = (ParamPair)this.getParams.get("GET_PARAM_IS_BAPTIZED");
        String stored;
        if (checkParam != null) {
          stored = ParamStore.readString(((Number) checkParam.getFirst()).intValue(), ((Number) checkParam.getSecond()).intValue());
        } else {
          stored = null;
        }

        baptizedStatus = stored == null ? "0" : stored;
      }

      // Statuses 1 and 2 block the change. A non-numeric status makes parseInt throw, which is
      // caught below and answered with "Error occurred.".
      if (Integer.parseInt(baptizedStatus) != 1 && Integer.parseInt(baptizedStatus) != 2) {

        ParamStore.writeString(((Number) pParamPair.getFirst()).intValue(), ((Number) pParamPair.getSecond()).intValue(), param1);
        String value = ParamStore.readString(((Number) pParamPair.getFirst()).intValue(), ((Number) pParamPair.getSecond()).intValue());
        // ExternalDevice is refreshed after each write on this path, even when the read-back value
        // does not match.
        ExternalDevice.INSTANCE.refresh();

        result = Intrinsics.areEqual(value, param1) ? "OK" : "Bad Request.";
      } else {
        result = "UC is baptized and unable to change external device communication type. Please debaptize it and try again.";
      }
    } catch (Exception e) {
      String str = pParamPair + " Requested Error ";
      Log.d("NanoWebsocket", str);
      result = "Error occurred.";
    }
    return result;
  }
}
