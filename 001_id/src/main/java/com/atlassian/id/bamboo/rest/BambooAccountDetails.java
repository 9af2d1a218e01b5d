/*
 * JSON body for the Bamboo account edit request. It holds the jabber address, the linked
 * repository alias ids and the IDE port, with a validation rule on the port.
 */
package com.atlassian.id.bamboo.rest;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Digits;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON fields are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class BambooAccountDetails
{
    @JsonProperty
    private String jabberAddress;

    @JsonProperty
    private List<Long> repositoryAliases = Collections.emptyList();

    @JsonProperty
    @Digits(integer = 5, fraction = 0, message = "atlassian.account.edit.form.error.idePort")
    private String idePort;

    public String getJabberAddress()
    {
        return jabberAddress;
    }

    public void setJabberAddress(final String jabberAddress)
    {
        this.jabberAddress = jabberAddress;
    }

    public List<Long> getRepositoryAliases()
    {
        return repositoryAliases;
    }

    public void setRepositoryAliases(final List<Long> repositoryAliases)
    {
        this.repositoryAliases = repositoryAliases;
    }

    public String getIdePort()
    {
        return idePort;
    }

    public void setIdePort(final String idePort)
    {
        this.idePort = idePort;
    }
}
