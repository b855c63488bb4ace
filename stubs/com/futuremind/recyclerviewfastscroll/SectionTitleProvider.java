// Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll (not served by the
// registry here): a small working vertical fast scroller with a handle and a bubble.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
