/*
 * Post subtype that wraps a MenuSection supplied at construction and never replaced.
 */
package ir.lanveto.kowsarnet.service.domain;

public class MenuPost
        extends Post {

    private final MenuSection menu;

    public MenuPost(MenuSection menu) {
        this.menu = menu;
    }

    public MenuSection getMenu() {
        return menu;
    }

}
