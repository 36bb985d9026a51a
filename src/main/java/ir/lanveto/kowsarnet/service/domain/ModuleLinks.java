/*
 * Holds per-module settings from JSON. Each module key (blogs, lms, professor, research, student,
 * thesis) maps to its own holder type and has its own getter. A key absent from the JSON leaves
 * its getter returning null.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ModuleLinks {
    @SerializedName("blogs")
    private BlogRole blogs;
    @SerializedName("lms")
    private DefaultUserConfig2 lms;
    @SerializedName("professor")
    private DefaultUserSetting2 professor;
    @SerializedName("research")
    private DefaultUserConfig research;
    @SerializedName("student")
    private StudentRole student;
    @SerializedName("thesis")
    private DefaultUserSetting thesis;

    public BlogRole getBlogs() {
        return blogs;
    }

    public DefaultUserConfig2 getLms() {
        return lms;
    }

    public DefaultUserSetting2 getProfessor() {
        return professor;
    }

    public DefaultUserConfig getResearch() {
        return research;
    }

    public StudentRole getStudent() {
        return student;
    }

    public DefaultUserSetting getThesis() {
        return thesis;
    }
}
