/*
 * Holds an options-menu resource id and a list of MenuOption entries. A tapped MenuItem is routed
 * to the entry whose item id matches it, and an optional action runs when the menu is created.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.action.Action;

import java.util.ArrayList;

public class OptionsMenu {
    private int menuResId;
    private Action<Menu> onCreateAction;
    private ArrayList<MenuOption> menuOptions;

    public OptionsMenu(int menuResId, MenuOption... menuOptions) {
        setMenuResId(menuResId);
        this.menuOptions = new ArrayList<>();
        addMenuOptions(menuOptions);
    }

    public void addMenuOptions(MenuOption... menuOptions){
        for (MenuOption menuOption : menuOptions) {
            this.menuOptions.add(menuOption);
        }
    }

    /**
     * Delegates to the other constructor first, so the options list already exists before
     * onCreateAction is stored.
     */
    public OptionsMenu(int menuResId, Action<Menu> onCreateAction, MenuOption... menuOptions){
        this(menuResId,menuOptions);
        this.onCreateAction = onCreateAction;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public ArrayList<MenuOption> getMenuOptions() {
        return menuOptions;
    }

    public void setMenuOptions(ArrayList<MenuOption> menuOptions) {
        this.menuOptions = menuOptions;
    }

    /**
     * Linear scan that returns the first option whose item id matches, so later options with a
     * duplicate id are never reached; returns null when none match.
     */
    private MenuOption findMenuOption(int menuResId){
        for (MenuOption menuOption : getMenuOptions()) {
            if (menuOption.getMenuItemResId() == menuResId) return menuOption;
        }
        return null;
    }

    public void select(MenuItem item){
        MenuOption menuOption = findMenuOption(item.getItemId());
        // Items with no matching option are ignored without error.
        if (menuOption == null) return;
        menuOption.select(item);
    }

    public void create(Menu optionsMenu) {
        if (onCreateAction != null) onCreateAction.run(optionsMenu);
    }
}
