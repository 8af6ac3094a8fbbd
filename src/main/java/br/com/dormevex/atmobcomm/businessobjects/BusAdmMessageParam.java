/*
 * Business-level administrative message parameter, with a copy constructor and a static filter
 * over lists of parameters.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import br.com.dormevex.jdbaccesslib.dbobjects.DbAdmMessageParam;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbRecord;

public class BusAdmMessageParam extends DbAdmMessageParam implements IBusinessObject {
    public BusAdmMessageParam() {
    }

    public BusAdmMessageParam(BusAdmMessageParam admMsgParam) {
        copyFrom(admMsgParam);
    }

    /**
     * With isStartsWith true, returns every parameter whose id is at least paramId, in list order;
     * otherwise it returns at most the first exact match. For ids [3, 5, 5, 7] and paramId 5, true
     * gives [5, 5, 7] and false gives only the first 5. An empty input list gives an empty result.
     */
    public static List<BusAdmMessageParam> getParamValuesFromList(int paramId, boolean isStartsWith,
                                                                  List<BusAdmMessageParam> listParams) {
        List<BusAdmMessageParam> list = new ArrayList<BusAdmMessageParam>();
        for (BusAdmMessageParam param : listParams) {
            if (isStartsWith) {
                if (param.getParamId() >= paramId) {
                    list.add(param);
                }
            } else {
                if (param.getParamId() == paramId) {
                    list.add(param);
                    break;
                }
            }

        }

        return list;
    }

    @Override
    public void copyFrom(DbRecord obj) {
        BusAdmMessageParam admMsgParam = (BusAdmMessageParam) obj;
        super.copyFrom(admMsgParam);
    }
}
