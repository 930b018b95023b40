/*
 * Jackson-mapped company record with an Integer id and three untyped properties, companyId,
 * companyGroup and leadRoutingBO. These hold whatever JSON value arrives, such as a string,
 * number, map or list. The @JsonPropertyOrder fixes the order in which the four keys are written.
 * There is no handler for unknown properties, so whether an extra key in the input fails depends
 * on the ObjectMapper's configuration.
 */
package com.elrivan.bcr.contacts;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "id",
    "companyId",
    "companyGroup",
    "leadRoutingBO"
})
public class Company {

    // Boxed, so an id missing from the JSON reads as null rather than 0.
    @JsonProperty("id")
    private Integer id;
    // Typed Object, so the JSON value type is never checked; callers must test the runtime type
    // before casting.
    @JsonProperty("companyId")
    private Object companyId;
    @JsonProperty("companyGroup")
    private Object companyGroup;
    @JsonProperty("leadRoutingBO")
    private Object leadRoutingBO;

    /**
     * 
     * @return
     *     The id
     */
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The companyId
     */
    @JsonProperty("companyId")
    public Object getCompanyId() {
        return companyId;
    }

    /**
     * 
     * @param companyId
     *     The companyId
     */
    @JsonProperty("companyId")
    public void setCompanyId(Object companyId) {
        this.companyId = companyId;
    }

    /**
     * 
     * @return
     *     The companyGroup
     */
    @JsonProperty("companyGroup")
    public Object getCompanyGroup() {
        return companyGroup;
    }

    /**
     * 
     * @param companyGroup
     *     The companyGroup
     */
    @JsonProperty("companyGroup")
    public void setCompanyGroup(Object companyGroup) {
        this.companyGroup = companyGroup;
    }

    /**
     * 
     * @return
     *     The leadRoutingBO
     */
    @JsonProperty("leadRoutingBO")
    public Object getLeadRoutingBO() {
        return leadRoutingBO;
    }

    /**
     * 
     * @param leadRoutingBO
     *     The leadRoutingBO
     */
    @JsonProperty("leadRoutingBO")
    public void setLeadRoutingBO(Object leadRoutingBO) {
        this.leadRoutingBO = leadRoutingBO;
    }

}
