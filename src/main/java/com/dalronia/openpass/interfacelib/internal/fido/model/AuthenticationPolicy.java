/*
 * Holds an authentication policy as JSON-mapped data: a list of accepted groups, each itself a
 * list of authenticator metadata entries, plus a flat list of disallowed entries. The count and
 * indexed getters return 0 or null instead of throwing when a list is null or an index is at or
 * past its end, so a caller can loop from 0 to a count without its own range checks. The setters
 * replace whole lists. The constructor starts both lists as empty vectors, so a fresh instance
 * counts 0 rather than reaching a null list.
 */
package com.dalronia.openpass.interfacelib.internal.fido.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationPolicy {
    @JsonProperty("accepted")
    Vector<Vector<AuthenticatorMetadata>> accepted;
    @JsonProperty("disallowed")
    Vector<AuthenticatorMetadata>         disallowed;

    public AuthenticationPolicy(){
        this.accepted = new Vector<Vector<AuthenticatorMetadata>>();
        this.disallowed = new Vector<AuthenticatorMetadata>();
    }

    public int countAccepted(){
        if(this.accepted == null){
            return 0;
        }

        return this.accepted.size();
    }

    /**
     * Resolves the group first, then the entry inside it. For example, with two groups of sizes 3
     * and 1, getAcceptedAt(1, 0) returns the single entry, while getAcceptedAt(1, 1) and
     * getAcceptedAt(2, 0) both return null.
     */
    public AuthenticatorMetadata getAcceptedAt(int group, int idx){
        Vector<AuthenticatorMetadata> authGroup = getAcceptedGroup(group);
        if(authGroup == null){
            return null;
        }

        int authCnt = authGroup.size();
        if(authCnt < 1){
            return null;
        }
        if(authCnt <= idx){
            return null;
        }

        return authGroup.elementAt(idx);
    }

    public Vector<AuthenticatorMetadata> getAcceptedGroup(int group){
        int groupCnt = countAccepted();
        if(groupCnt < 1){
            return null;
        }
        // A group index at or past the group count returns null before it can reach elementAt.
        if(groupCnt <= group){
            return null;
        }

        return this.accepted.elementAt(group);
    }

    public void setAccepted(Vector<Vector<AuthenticatorMetadata>> accepted){
        this.accepted = accepted;
    }

    public int countDisallowed(){
        if(this.disallowed == null){
            return 0;
        }

        return this.disallowed.size();
    }

    /**
     * Besides returning 0 for a group index at or past the outer count, this also treats a null
     * inner group as size 0, which getAcceptedGroup would hand back as null.
     */
    public int countAcceptedIn(int group){
        int groupCnt = countAccepted();
        if(groupCnt <= group){
            return 0;
        }

        Vector<AuthenticatorMetadata> authGroup = this.accepted.elementAt(group);
        if(authGroup == null){
            return 0;
        }

        return authGroup.size();
    }

    public void setDisallowed(Vector<AuthenticatorMetadata> disallowed){
        this.disallowed = disallowed;
    }

    public AuthenticatorMetadata getDisallowedAt(int idx){
        int disallowedCnt = countDisallowed();
        if(disallowedCnt < 1){
            return null;
        }
        if(disallowedCnt <= idx){
            return null;
        }

        return this.disallowed.elementAt(idx);
    }

    public Vector<Vector<AuthenticatorMetadata>> getAccepted(){
        return this.accepted;
    }

    public Vector<AuthenticatorMetadata> getDisallowed(){
        return this.disallowed;
    }
}
