// Stand-in for Brigadier (the game's command library): the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        List<Suggestion> sorted = new ArrayList<>(list);
        // Duplicates are kept, unlike Brigadier, which drops them.
        sorted.sort(Comparator.comparing(s -> s.getText().toLowerCase()));
        this.list = List.copyOf(sorted);
    }

    public List<Suggestion> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }
}
