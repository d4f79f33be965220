// Stand-in for Zendesk Belvedere's media picker class (zendesk.belvedere.a, under the name the in-tree
// Zendesk messaging code uses; not served by any registry here): a plain stand-in with no members,
// since the code only passes it around.
package zendesk.belvedere;

public class a {
}
