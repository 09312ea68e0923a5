/*
 * Plain data holder for one configured component: its platform key (plaf), module name, value and
 * description. The factory passes value to Class.forName, so it must be a fully qualified class
 * name; the config parser fills these fields from XML attributes.
 */
package com.wa.sdk.core;

public final class WAComponent {
    private String module;
    private String plaf;
    private String value;
    private String desc;

    public WAComponent() {
    }

    public String getModule() {
        return this.module;
    }

    public String getPlaf() {
        return this.plaf;
    }

    public String getValue() {
        return this.value;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPlaf(String plaf) {
        this.plaf = plaf;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toString() {
        return "WAComponent{module='" + this.module + '\'' + ", plaf='" + this.plaf + '\'' + ", value='" + this.value + '\'' + ", desc='" + this.desc + '\'' + '}';
    }
}
