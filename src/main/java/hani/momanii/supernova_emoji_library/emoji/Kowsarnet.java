/*
 * Calls the Emojicon factory methods for a fixed set of emoji once, when the class is first
 * initialised. The returned objects are discarded, so the block matters only through whatever
 * those factory calls do themselves.
 */
package hani.momanii.supernova_emoji_library.emoji;

public class Kowsarnet {

    static {
        Emojicon.fromCodePoint(0x1F62C); // 😬
        Emojicon.fromCodePoint(0x1F62F); // 😯
        Emojicon.fromCodePoint(0x1F609); //😉
        Emojicon.fromCodePoint(0x1F610); //😐
        Emojicon.fromCodePoint(0x1F62D); //😭
        Emojicon.fromCodePoint(0x1F602); //😂
        Emojicon.fromCodePoint(0x1F622); //😢
        Emojicon.fromCodePoint(0x1F624); //😤
        Emojicon.fromCodePoint(0x1F627); //😧
        Emojicon.fromCodePoint(0x1F642); //🙂
        Emojicon.fromCodePoint(0x1F914); //🤔
        Emojicon.fromCodePoint(0x1F620); //😠
        Emojicon.fromCodePoint(0x1F611); //😑
        Emojicon.fromChar('\u263a'); // ☺
    }

}
