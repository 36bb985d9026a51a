package hani.momanii.supernova_emoji_library.emoji;

public class Kowsarnet {

    static {
        Emojicon.b(0x1F62C); // 😬
        Emojicon.b(0x1F62F); // 😯
        Emojicon.b(0x1F609); //😉
        Emojicon.b(0x1F610); //😐
        Emojicon.b(0x1F62D); //😭
        Emojicon.b(0x1F602); //😂
        Emojicon.b(0x1F622); //😢
        Emojicon.b(0x1F624); //😤
        Emojicon.b(0x1F627); //😧
        Emojicon.b(0x1F642); //🙂
        Emojicon.b(0x1F914); //🤔
        Emojicon.b(0x1F620); //😠
        Emojicon.b(0x1F611); //😑
        Emojicon.a('\u263a'); // ☺
    }

}
