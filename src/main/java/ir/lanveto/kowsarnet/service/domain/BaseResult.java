/*
 * Post subtype that adds no fields or methods, so it carries only what Post defines.
 */
package ir.lanveto.kowsarnet.service.domain;

public class BaseResult extends Post {
}
