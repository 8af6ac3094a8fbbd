/*
 * Keeps the local form registry in step with form PDUs from the server. handle picks the work by
 * PDU subtype: syncGroup compares each group version record with the stored forms, and apply turns
 * one form operation into a remove and/or a save. Every BusForm passed to the app's FormRegistry
 * is built by the static form helper.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.jatprotocols.aap.AapFieldRecFormGroupVersion;
import br.com.dormevex.jatprotocols.aap.AapFieldRecFormVersion;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationPropagation;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationResponse;
import br.com.dormevex.jatprotocols.aap.AapPduFormVersionResponse;

import java.util.List;
import java.util.Objects;

/**
 * Subtypes 42 (form versions: asks for new or changed forms, removes dropped ones), 40 and 47
 * (form operations: saveForm/removeForm).
 * A version record lists the whole of its form group, so a stored form of that group that the
 * record leaves out is dropped. An operation names the form before (OldFormId) and after (FormId)
 * it: a form id that is gone is removed, the form id given is stored; 0 names no form. A form
 * operation response (40) with a RequestStatus other than 0 changes nothing.
 */
public class RouteHandler implements PduHandler {

    private final CommManager app;

    public RouteHandler(CommManager app) {
        this.app = app;
    }

    @Override
    public int handle(AapPduClass pdu) {
        // Every subtype other than 42 and 40 is cast to a form operation propagation.
        switch (pdu.getPduSubtype()) {
            case 42:
                for (Object group : ((AapPduFormVersionResponse) pdu).FormGroupVersionList) {
                    syncGroup((AapFieldRecFormGroupVersion) group);
                }
                return 0;
            case 40:
                AapPduFormOperationResponse response = (AapPduFormOperationResponse) pdu;
                if (response.RequestStatus.getValue().intValue() != 0) {
                    // Returning before apply leaves the registry untouched.
                    return 1;
                }
                apply(response.OldFormId.getValue().longValue(), form(response.FormId.getValue(), response.FormGroupId.getValue(),
                        response.FormNumber.getValue(), response.FormReplyNumber.getValue(), response.FormType.getValue().intValue(),
                        response.FormVersion.getValue(), response.FormDefinition.getText()));
                return 0;
            default:
                AapPduFormOperationPropagation propagation = (AapPduFormOperationPropagation) pdu;
                apply(propagation.OldFormId.getValue().longValue(), form(propagation.FormId.getValue(), propagation.FormGroupId.getValue(),
                        propagation.FormNumber.getValue(), propagation.FormReplyNumber.getValue(), propagation.FormType.getValue().intValue(),
                        propagation.FormVersion.getValue(), propagation.FormDefinition.getText()));
                return 0;
        }
    }

    private void syncGroup(AapFieldRecFormGroupVersion group) {
        FormRegistry forms = app.getFormRegistry();
        Long groupId = group.FormGroupId.getValue();
        // Starts as all stored forms of the group. Each record takes its match out, so whatever is
        // left after the loop was left out by the record and is removed. Example: stored 5, 6 and
        // 7 with records for 5 and 7 leaves 6, which is removed.
        List<BusForm> dropped = forms.getFormsByGroup(groupId.longValue());
        for (Object record : group.FormVersionRecList) {
            AapFieldRecFormVersion version = (AapFieldRecFormVersion) record;
            BusForm stored = null;
            for (BusForm form : dropped) {
                // When codes repeat, the last match wins, and only that form is taken out of
                // dropped.
                if (Objects.equals(form.getCode(), version.FormId.getValue())) {
                    stored = form;
                }
            }
            dropped.remove(stored);
            // A form is asked for when it is missing or when its version differs. The request
            // names the form's own id as its old id and carries a null definition.
            if ((stored == null) || !Objects.equals(stored.getVersion(), version.FormVersion.getValue())) {
                forms.sendFormOperationRequest(version.FormId.getValue().longValue(), form(version.FormId.getValue(), groupId,
                        version.FormNumber.getValue(), version.FormReplyNumber.getValue(), version.FormType.getValue().intValue(),
                        version.FormVersion.getValue(), null));
            }
        }
        for (BusForm form : dropped) {
            forms.removeForm(form);
        }
    }

    private void apply(long oldFormId, BusForm form) {
        // Example: old 12 with new 15 removes 12 and then saves 15. Old 12 with new 12 only saves.
        // Old 0 skips the removal.
        if ((oldFormId != 0L) && (oldFormId != form.getCode().longValue())) {
            // The removal form carries only the code; all other fields are null.
            app.getFormRegistry().removeForm(form(Long.valueOf(oldFormId), null, null, null, null, null, null));
        }
        // A new id of 0 means no form is saved, so the operation is a pure removal.
        if (form.getCode().longValue() != 0L) {
            app.getFormRegistry().saveForm(form);
        }
    }

    /**
     * Copies each value exactly as given, nulls included, with no defaults filled in.
     */
    private static BusForm form(Long code, Long group, Integer number, Integer reply, Integer type, Integer version, String definition) {
        BusForm form = new BusForm();
        form.setCode(code);
        form.setCodeFormGroup(group);
        form.setNumber(number);
        form.setFormReply(reply);
        form.setType(type);
        form.setVersion(version);
        form.setDefinition(definition);
        return form;
    }
}
