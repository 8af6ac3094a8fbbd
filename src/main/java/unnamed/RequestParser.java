package unnamed;

import br.com.dormevex.integrationHttp.objects.RequestObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Singleton that turns a JSON tree into a RequestObject using a shared codec.
 */
public final class RequestParser {
  //#region Variable Block
  public static final RequestParser INSTANCE = new RequestParser();
  
  public static final Gson gson = new Gson();
  //#endregion
  //#region Public Methods
  public final RequestObject parseRequestObject(JsonElement json) {
    return gson.fromJson(json, RequestObject.class);
  }//end parseRequestObject
  //#endregion
}//end class RequestParser
