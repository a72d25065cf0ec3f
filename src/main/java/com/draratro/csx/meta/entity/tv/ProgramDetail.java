/*
 * Detail record for a program that holds a back-reference to its Program. Its attribution and
 * contributors accessors read from and write to that program. The setters create a placeholder
 * Program when none is linked, and Program's JSON creator later moves those values into the real
 * program.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.entity.SupplierCredit;

import java.util.List;

/**
 * 番組の詳細情報
 */
public class ProgramDetail extends Identifier {

    private static final long serialVersionUID = 8832590894206147563L;

    public String avworkId;
    public String seriesId;
    public String description;

    @JsonIgnore
    public Integer episodeNum;

    @JsonIgnore
    public Program program;

    public SupplierCredit supplierCredit;

    /**
     * Borrows the linked program's id. When both this id and the program are missing, it returns
     * null, and the lookup is repeated on the next call.
     */
    @JsonIgnore
    @Override
    public String createId() {
        if (this.id != null) {
            return this.id;
        }
        if (this.program != null) {
            this.id = this.program.id;
        }
        return this.id;
    }

    public String getAttribution() {
        return this.program == null ? null : this.program.attribution;
    }

    /**
     * Program の contributors を取得するユーティリティメソッド
     */
    public List<ProgramContributor> getContributors() {
        return this.program == null ? null : this.program.contributors;
    }

    /**
     * Program に attribution を設定するユーティリティメソッド
     */
    public void setAttribution(String attribution) {
        // A placeholder created here runs Program's no-argument constructor, so it carries the TV
        // media type.
        if (this.program == null) {
            this.program = new Program();
        }
        this.program.attribution = attribution;
    }

    /**
     * Program に contributors を設定するユーティリティメソッド
     */
    public void setContributors(List<ProgramContributor> contributors) {
        // Any earlier placeholder is reused, so attribution and contributors end up on the same
        // Program.
        if (this.program == null) {
            this.program = new Program();
        }
        this.program.contributors = contributors;
    }
}
