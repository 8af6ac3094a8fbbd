package unnamed;

import br.com.dormevex.integrationHttp.objects.RequestObject;

/**
 * Singleton that turns a JSON tree into a RequestObject using a shared codec.
 */
public final class RequestParser {
  //#region Variable Block
  public static final RequestParser INSTANCE = new RequestParser();
  
  public static final JsonCodec gson = new JsonCodec();
  //#endregion
  //#region Public Methods
  public final RequestObject parseRequestObject(JsonElementNode json) {
    Object reqJsonObj = gson.fromJson(json,
                                                                  RequestObject.class);
    return (RequestObject)reqJsonObj;
  }//end parseRequestObject
  //#endregion
}//end class RequestParser
