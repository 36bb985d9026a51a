package ir.lanveto.kowsarnet.content;

/**
 * Declares no members of its own; all behaviour comes from the superclass.
 */
public class GenericFileProvider extends c.g.h.b {
}
