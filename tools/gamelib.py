#!/usr/bin/env python3
"""Writes src/main/resources/gamelib.0, the resource library, in the form the game reads
(CommandDispatcher.prepare and readObject, BytecodeRewriter.load):

  int chunk size, int total size        (one chunk: both are the file size)
  int entry count, int offset per entry (entries not made here share one empty entry)
  each entry: int skip count, int value count, int extra count, then its values

Values start with a type byte: 0 null, 2 text, 3 byte[], 4 short[], 5 sprite set, 7 node,
10 element of a dependency, 11 image, 12 font, 13 int vector, -21 PNG template. Numbers are
big-endian.
Art is blank: one flat colour. Run it from the project root: python3 tools/gamelib.py
"""
import struct
import zlib

ENTRIES = 322
SHARED = {}   # entries whose values share some (type 8/9): how many
# Copies of a localized entry, in the order of the language list (kind 132): cs, pl, pt, ru, tr.
PLAY = ['Hrát', 'Graj', 'Jogar', 'Играть', 'Oyna']
OPTIONS = ['Nastavení', 'Opcje', 'Opções', 'Настройки', 'Ayarlar']
EXIT = ['Konec', 'Wyjście', 'Sair', 'Выход', 'Çıkış']
SELECT = ['Vybrat', 'Wybierz', 'Selecionar', 'Выбрать', 'Seç']
BACK = ['Zpět', 'Wstecz', 'Voltar', 'Назад', 'Geri']
LANGUAGE = ['Jazyk', 'Język', 'Idioma', 'Язык', 'Dil']
HELP = ['Nápověda', 'Pomoc', 'Ajuda', 'Помощь', 'Yardım']
ABOUT = ['O hře', 'O grze', 'Sobre', 'Об игре', 'Hakkında']
YES = ['Ano', 'Tak', 'Sim', 'Да', 'Evet']
NO = ['Ne', 'Nie', 'Não', 'Нет', 'Hayır']
MORE = ['Další hry', 'Więcej gier', 'Mais jogos', 'Ещё игры', 'Diğer oyunlar']
# The languages' own names, the same in every copy.
NAMES = [[name] * 5 for name in ['Čeština', 'Polski', 'Português', 'Русский', 'Türkçe']]
# The menu texts (#167), by element.
TEXTS = [PLAY, OPTIONS, EXIT, LANGUAGE, HELP, ABOUT, BACK, YES, NO] + NAMES + [MORE]


def b(v): return struct.pack('>b', v)
def s(v): return struct.pack('>h', v)
def i(v): return struct.pack('>i', v)


def null(): return b(0)
def integer(v): return b(1) + i(v)
def text(t): return b(2) + s(len(t)) + b''.join(s(ord(c)) for c in t)
def raw(data): return i(len(data)) + data
def shorts(v): return s(len(v)) + b''.join(s(x) for x in v)
def node(kind, fields): return b(7) + s(kind) + fields
def dependency(index, element): return b(10) + b(index) + s(element)
def header(x, y, w, h, visible=1): return s(x) + s(y) + s(w) + s(h) + b(visible)


def chunk(tag, data):
    return i(len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))


def palette(rgb):
    # decodeImage copies the palette and its CRC behind the template's PLTE length and name.
    return rgb + struct.pack('>I', zlib.crc32(b'PLTE' + rgb))


def template(w, h, rgb=b'\0\0\0'):
    """A PNG with one palette colour; the PLTE chunk is the room decodeImage writes into."""
    ihdr = struct.pack('>iibbbbb', w, h, 8, 3, 0, 0, 0)
    pixels = zlib.compress(b''.join(b'\0' * (w + 1) for _ in range(h)), 9)
    png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', ihdr) + chunk(b'PLTE', rgb)
           + chunk(b'IDAT', pixels) + chunk(b'IEND', b''))
    return b(-21) + s(w) + s(h) + raw(png)


def image(w, h, rgb):
    return b(11) + b(0) + template(w, h) + raw(palette(rgb))


def font():
    # Glyphs for the characters 32..255 (the Cyrillic letters at their one-byte code page places,
    # lookupSlot), 6x10 each, side by side in one strip; 8 shorts a glyph.
    glyphs = []
    for n in range(224):
        glyphs += [n * 6, 0, 6, 10, 0, 0, 6, 10]
    # Metrics: byte 0 the first character code (findEntryIndex), 1 the glyph height (fontHeight),
    # 2 the gap under a line (getFlags), 13 and 14 room above and below a label (breakLines).
    metrics = bytes([32, 10, 2]) + bytes(14)
    return (b(12) + b(1) + node(41, raw(metrics) + shorts(glyphs))
            + b(5) + dependency(0, 0) + shorts([]))


def entry(values, shared=0):
    return i(0) + i(len(values)) + i(shared) + b''.join(values)


def localized(logical, k):
    # Localized ids 21-23 and 167-215 have five entries each from 227 on: #167 is at 242.
    return 227 + 5 * (logical - 164) + k


entries = {
    0: [node(139, header(0, 0, 240, 320) + template(240, 320) + b(0))],
    1: [integer(0)],
    2: [], 3: [], 4: [], 5: [], 6: [],
    11: [image(1344, 10, b'\xff\xff\xff')],
    12: [image(1344, 10, b'\xff\xff\xff')],
    224: [null()] * 11 + [font()],
}
# The screens: two logos (#137, #136), the title (#139), the language list (#138), the main
# menu (#135), options (#140), help (#141), about (#142) and the exit question (#143); element 0
# is each one's layout. Each has its own flat colour.
COLOURS = {135: b'\x30\x30\x30', 136: b'\x20\x70\x30', 137: b'\x20\x40\x90', 138: b'\x60\x60\x60',
           139: b'\x90\x20\x20'}
# The menu screens: buttons (kind 93) with their command (a navigator opcode), the action
# that also runs it (6 back, 0 select only) and their text in #167, drawn as flat bars.
BUTTONS = {
    135: [(-3, 0, 1), (-30, 0, 3), (-15, 0, 0), (-4, 0, 4), (-6, 0, 5), (-20, 0, 14), (-7, 0, 2)],   # ..., about, more games, exit
    140: [(-56, 6, 6)], 142: [(-56, 6, 6)],
    143: [(-44, 0, 7), (-56, 6, 8)],                        # exit: yes, no
}
COLOURS.update({140: b'\x50\x30\x60', 141: b'\x20\x60\x60', 142: b'\x60\x50\x20', 143: b'\x70\x30\x30'})


def label(x, y, w, h, element):
    # Centred (1), in the font of #224 (dependency 0) with a text of #167 (dependency 1).
    return node(191, header(x, y, w, h) + b(1) + dependency(0, 11) + dependency(1, element))


def button(k, command, action, element, y=60):
    # The bar leaves a rim of 2 around it, lit when the button is chosen.
    bar = node(139, header(2, 2, 196, 26) + template(196, 26, b'\xa0\xa0\xa0') + b(0))
    return (node(93, header(20 if y else 0, y + 40 * k, 200, 30) + s(0) + s(0) + b(0) + b(-1) + s(2)
                 + bar + label(0, 10, 200, 10, element)) + s(command) + s(action))


for n in (135, 136, 137, 139, 140, 142, 143):
    art = node(139, header(0, 0, 240, 320) + template(240, 320, COLOURS[n]) + b(0))
    items = [button(k, c, a, t, {135: 40}.get(n, 60)) for k, (c, a, t) in enumerate(BUTTONS.get(n, []))]
    entries[n] = [node(135, header(0, 0, 240, 320) + s(0) + s(0) + b(0) + b(0) + s(1 + len(items))
                       + art + b''.join(items))]


def scroll_list(x, y, centred, heights):
    # Kind 108 (readScrollList): red arrows at the top and bottom, a 100x40 pane (kind 135),
    # vertical, white items.
    arrows = [node(139, header(0, y, 100, 5) + template(100, 5, b'\xff\0\0') + b(0)) for y in (0, 35)]
    pane = node(135, header(0, 0, 100, 40) + s(0) + s(0) + b(0) + b(-1) + s(0))
    items = [node(139, header(0, sum(heights[:k]), 100, h) + template(100, h, b'\xff\xff\xff') + b(0))
             for k, h in enumerate(heights)]
    return node(108, header(x, y, 100, 40) + arrows[0] + arrows[1] + pane + b(1) + b(centred)
                + i(len(items)) + i(len(items)) + s(0) + b''.join(items) + s(0))


# Two scroll lists: two rows that fit and are centred, three that overflow the pane.
entries[9] = [scroll_list(20, 100, 1, [10, 10]), scroll_list(20, 200, 0, [30, 30, 30])]
for k in range(5):
    entries[localized(167, k)] = [text(t[k]) for t in TEXTS]
    softkeys = [null()] * 126
    softkeys[3] = text(SELECT[k])
    softkeys[125] = text(BACK[k])
    entries[localized(169, k)] = softkeys

# Screens built through setup: options, the confirmations, the language list.
# More words in #167: delete the city, reset all, sound (their elements follow the others).
DELETE, RESET, SOUND, ONE = (len(entries[localized(167, 0)]) + k for k in range(4))
for k, words in enumerate(zip(['Smazat město', 'Usuń miasto', 'Apagar cidade', 'Удалить город', 'Şehri sil'],
                              ['Obnovit vše', 'Resetuj wszystko', 'Reiniciar tudo', 'Сбросить всё', 'Hepsini sıfırla'],
                              ['Zvuk', 'Dźwięk', 'Som', 'Звук', 'Ses'])):
    entries[localized(167, k)] += [text(t) for t in words] + [text(t) for t in '123']


def screen(colour, items):
    art = node(139, header(0, 0, 240, 320) + template(240, 320, colour) + b(0))
    return node(135, header(0, 0, 240, 320) + s(0) + s(0) + b(0) + b(0) + s(1 + len(items)) + art + b''.join(items))


# Play (#144, kind 43): play (-62), delete the city (-12), back. The confirmations (kind 115,
# elements 0-3: layout, two soft keys, list): delete the city (#148, yes -49) and reset all
# (#149, yes -46); no goes back.
entries[144] = [screen(b'\x20\x50\x20', [button(0, -62, 0, 0), button(1, -12, 0, DELETE), button(2, -56, 6, 6)])]
for n, yes, word in ((148, -49, DELETE), (149, -46, RESET)):
    entries[n] = [screen(b'\x60\x20\x20', [label(20, 20, 200, 10, word), button(0, yes, 0, 7), button(1, -56, 6, 8)]),
                  null(), null(), null()]


def shared(index, value): return b(8) + s(index) + value
def again(index): return b(9) + s(index)
def box(x, y, w, h, children, clip=0): return node(135, header(x, y, w, h) + s(0) + s(0) + b(clip) + b(-1) + s(len(children)) + b''.join(children))


def bar(x, y, w, h, word, command, action, value=-1, texts=1):
    # A button (kind 93) with its word: value (flags[4]) is -1 for a plain one, else a setting's.
    art = node(139, header(2, 2, w - 4, h - 4) + template(w - 4, h - 4, b'\xa0\xa0\xa0') + b(0))
    words = node(191, header(0, h // 2 - 5, w, 10) + b(1) + dependency(0, 11) + dependency(texts, word))
    return node(93, header(x, y, w, h) + s(0) + s(0) + b(0) + b(value) + s(2) + art + words) + s(command) + s(action)


def choice(y, word, values):
    # A setting's row: a horizontal list (kind 180) of its values, each sending its command.
    items = [bar(40 * k, 5, 36, 30, t, c, 0, 0) for k, (c, t) in enumerate(values)]
    return node(180, header(0, y, 200, 40) + null() + null() + box(80, 0, 120, 40, []) + b(0) + b(0)
                + i(len(items)) + i(len(items)) + s(0) + b''.join(items) + s(1) + label(0, 15, 80, 10, word))


# Options (#140, kind 35). Elements: 0 its layout, 1 and 2 the select and back keys, 3 its list,
# 4 the panel its soft-key bar and scroll arrows hang on, 5 the sound row (no, yes: -36, -35),
# 6 the three-way row (18, 19, 20), 7 its title. The list is laid out by the screen
# (layoutColumn): its children are the rows' content and a footer with two arrows.
arrows = [node(139, header(x, 0, 10, 5) + template(10, 5, b'\xff\0\0') + b(0)) for x in (0, 190)]
rows = [shared(4, choice(0, SOUND, [(-36, 8), (-35, 7)])),
        shared(5, choice(40, ONE, [(18, ONE), (19, ONE + 1), (20, ONE + 2)])),
        bar(0, 80, 200, 40, RESET, -14, 0)]
options = node(180, header(20, 40, 200, 200) + null() + null() + box(0, 0, 200, 200, []) + b(1) + b(0)
               + i(len(rows)) + i(len(rows)) + s(0) + b''.join(rows)
               + s(2) + box(0, 0, 200, 180, [], 1) + box(0, 180, 200, 20, arrows))
entries[140] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, COLOURS[140]) + b(0)),
                                     shared(0, options), shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                     shared(2, bar(10, 252, 100, 30, 3, 0, 5, texts=2)),
                                     shared(3, bar(130, 252, 100, 30, 6, -56, 6))]),
                again(2), again(3), again(0), again(1), again(4), again(5), dependency(1, 1)]
SHARED[140] = 6
# The soft-key bar's art (#56, element 0: a set of frames) and the scroll arrows (#151, elements
# 0-3: sprite widgets).
entries[56] = [b(5) + image(16, 16, b'\x80\x80\x80') + shorts([0, 0, 16, 16, 0, 0, 16, 16] * 9)]
entries[151] = [node(84, header(115, y, 10, 5) + template(10, 5, b'\xff\xff\0') + b(0)) for y in (2, 23, 2, 23)]

# The language chooser (#138, kind 169), laid out as options. Elements: 0 its layout, 1 and 2 the
# select and back keys (the screen gives back its command), 3 its list: one bar for each language
# of kind 132's table, in its order, whose command (-65, -80, -81, -83, -89) is the language's
# (mapKeyCode), 19 a mark shown while the screen has nothing pending, 20 the panel its soft-key
# bar and scroll arrows hang on, 21-25 the languages' pictures (one colour each), the chosen
# one's shown.
rows = [bar(0, 0, 200, 30, 9 + k, c, 0) for k, c in enumerate((-65, -80, -81, -83, -89))]
languages = node(180, header(20, 40, 200, 170) + null() + null() + box(0, 0, 200, 170, []) + b(1) + b(0)
                 + i(len(rows)) + i(len(rows)) + s(0) + b''.join(rows)
                 + s(2) + box(0, 0, 200, 150, [], 1) + box(0, 150, 200, 20, arrows))
FLAGS = [b'\xd0\x20\x20', b'\xf0\xf0\xf0', b'\x20\xa0\x20', b'\x20\x40\xd0', b'\xe0\x00\x30']
entries[138] = ([box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, b'\x60\x60\x60') + b(0)),
                                      shared(0, languages), shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                      shared(2, bar(10, 252, 100, 30, 3, 0, 5, texts=2)),
                                      shared(3, bar(130, 252, 100, 30, 6, -56, 6)),
                                      shared(4, box(0, 0, 240, 4, [node(139, header(0, 0, 240, 4) + template(240, 4, b'\xa0\xa0\xa0') + b(0))]))]
                                     + [shared(5 + k, node(139, header(100, 14, 40, 20) + template(40, 20, rgb) + b(0)))
                                        for k, rgb in enumerate(FLAGS)]),
                 again(2), again(3), again(0)] + [null()] * 15 + [again(4), again(1)] + [again(5 + k) for k in range(5)])
SHARED[138] = 10

# More words in #167: the city's menu, its window on the map and its pages.
CITY, WINDOW, PAGES = (len(entries[localized(167, 0)]) + k for k in range(3))
for k, words in enumerate(zip(['Město', 'Miasto', 'Cidade', 'Город', 'Şehir'], ['Mapa', 'Mapa', 'Mapa', 'Карта', 'Harita'],
                              ['Stránky', 'Strony', 'Páginas', 'Страницы', 'Sayfalar'])):
    entries[localized(167, k)] += [text(t) for t in words]


def dialog(colour, rows, title, n):
    # A list dialog laid out as options: 0 its layout, 1 and 2 its keys, 3 its list (the rows and
    # a footer with two arrows), 4 the panel its soft-key bar hangs on, 5 its title.
    items = node(180, header(20, 40, 200, 200) + null() + null() + box(0, 0, 200, 200, []) + b(1) + b(0)
                 + i(len(rows)) + i(len(rows)) + s(0) + b''.join(rows)
                 + s(2) + box(0, 0, 200, 180, [], 1) + box(0, 180, 200, 20, arrows))
    entries[n] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, colour) + b(0)),
                                       shared(0, items), shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                       shared(2, bar(10, 252, 100, 30, 3, 0, 5, texts=2)),
                                       shared(3, bar(130, 252, 100, 30, 6, -56, 6)), label(20, 20, 200, 10, title)]),
                  again(2), again(3), again(0), again(1), dependency(1, title)]
    SHARED[n] = 4


# The city's menu (#166, kind 6, -13): the pages (-18), options (-3).
dialog(b'\x30\x50\x50', [bar(0, 40 * k, 200, 36, t, c, 0) for k, (c, t) in enumerate(((-18, PAGES), (-3, 1)))], CITY, 166)

# The city's pages (#146, kind 112, -18): 0 its layout, 1 and 2 its keys, 3 its text line, 4 its
# scroller's box, 6 the box its pages hang in (its scroll arrows' too), 7 the panel its soft-key
# bar hangs on. The pages are #43's element 0, one a tier, each a flat colour.
entries[146] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, b'\x40\x40\x20') + b(0)),
                                     label(20, 20, 200, 10, PAGES), shared(0, node(191, header(20, 40, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                                     shared(1, box(20, 60, 200, 150, [])), shared(2, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                     shared(3, bar(10, 252, 100, 30, 3, 0, 5, texts=2)), shared(4, bar(130, 252, 100, 30, 6, -56, 6))]),
                again(3), again(4), again(0), box(0, 0, 0, 0, []), null(), again(1), again(2)]
SHARED[146] = 5
entries[43] = [box(0, 0, 200, 150, [node(139, header(0, 0, 200, 150) + template(200, 150, rgb) + b(0))
                                    for rgb in (b'\x80\x80\x20', b'\x20\x80\x80', b'\x80\x20\x80')])]

# Sound: the sound manager's clips.
def sound():
    # A sound (font kind 0): media type 1, audio/midi, which MicroEmulator plays; a silent
    # two-second MIDI file, one track that only ends.
    track = b'\x83\x00\xff\x2f\x00'
    midi = b'MThd' + i(6) + s(0) + s(1) + s(96) + b'MTrk' + i(len(track)) + track
    return b(12) + b(0) + b(1) + raw(midi)


# The sound switch's first entry (#6): the sounds the code plays by number (0 on the kind-40
# screen, 4 and 5 on the map, 6 to 10 as an action starts: Action.refresh).
entries[6] = [sound()] * 11

# The city: maps, tiers, the city screen and its view.
# The city screen (#161, kind 114): element 0 its layout (the map view hangs over it).
# Its layout holds two hidden buttons (kind 93) that the keys the city leaves reach: '#' (input
# 18) opens the tile query (-16), '0' (input 7) the city's menu (-47), '7' (input 14) its note
# (command 20: a dialog, Action kind 9), '9' (input 16) its message (command 21, Action kind 4),
# '5' (input 12) its choice (command 22, Action kind 0).
def key(command, action): return node(93, header(0, 0, 0, 0, 0) + s(0) + s(0) + b(0) + b(-1) + s(0)) + s(command) + s(action)
entries[161] = [box(0, 0, 240, 320, [key(-16, 18), key(-47, 7), key(20, 14), key(21, 16), key(22, 12)])] + [null()] * 47
# A terrain's tile art (kind 34, #18-#20 by terrain): nine layers, as the city view's.
for n in (18, 19, 20):
    entries[n] = [b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0] * 4)] * 9
# #13: the map markers' own sprite set (element 0), blank.
entries[13] = [b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0])]
# #145 also holds the city screen's stats panel (kind 25): 17-29 and 31-42 its parts (31 the
# widget it shows, filled in at the end of this block), 30 its text, 45 its sprite set.
entries[145] = [null()] * 31 + [box(0, 0, 0, 0, [], 0)] + [null()] * 13 + [b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0])]
# #76-#78 by terrain: the markers' second part (kind 31), five layers, blank.
for n in (76, 77, 78):
    entries[n] = [b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0])] * 5
# The city model's two task tables (kind 20's, pickChoice): element 0 of #57 (8 offers) and #88
# (36 news) each item's kind, a type (toolAt: 0 zone, 1 road, 2 building); #87 the news' text.
# Each item's own entry: an offer's (#58-#65) heading and text at 2 and 3, a news' (#89-#124)
# at 4 and 5 when good, 7 and 8 when bad (measureWidth).
def ints(v): return b(13) + s(len(v)) + b''.join(i(x) for x in v)
entries[57] = [ints([2, 0, 2, 1, 2, 0, 2, 2])]
entries[88] = [ints([k % 3 for k in range(36)])]
entries[87] = [text('News')]
for k in range(8):
    entries[58 + k] = [null(), null(), text('Offer %d' % (k + 1)), text('A new building is offered to the city.')]
for k in range(36):
    entries[89 + k] = [null()] * 4 + [text('Good news %d' % (k + 1)), text('The city is doing well.'), null(),
                                      text('Bad news %d' % (k + 1)), text('The city has a problem.')]
# The news frame's pages (#170L-#182L, one copy a language): while the registry's animation 1
# runs, command 15 turns the frame (state 3) to its next page (loadFrame): heading 0, text 1.
for page in range(13):
    for k in range(5):
        entries[localized(170 + page, k)] = [text('News page %d' % (page + 1)), text('More news of the city.')]


def terrain(k):
    # The 141x103 map (one byte a tile) of terrain k: water (46) round the 75x65 playable window
    # at (33, 19), land (78) in it with a lake, a river or a coast by terrain, trees (116) and the
    # start position (76) in the middle.
    rows = []
    for y in range(103):
        row = bytearray()
        for x in range(141):
            inside = 33 <= x < 108 and 19 <= y < 84
            water = [(x - 55) ** 2 + (y - 40) ** 2 < 64, 85 <= x < 90, y >= 72][k]
            # Two-lane land strips (rows 51-52, columns 70-71) join the window to the map's edges,
            # where the city meets its neighbours: kind 99 finds them and the units come in there.
            lane = not inside and (y in (51, 52) or x in (70, 71))
            row.append(76 if (x, y) == (70, 51) else 78 if inside and not water and x % 9 or lane else
                       116 if inside and not water else 46)
        rows.append(bytes(row))
    return b(3) + raw(b''.join(rows))


# The maps (kind 144), one per terrain: element 0 is the map.
for k in range(3):
    entries[67 + k] = [terrain(k)]
# The city view (#158, kind 33): elements 3-11 are its layers, one sprite set a tile type
# (0 other, 1 minor, 2 support, 3 medium, 4 water, 5 land, 6 sand, 7 trees, 8 blocked), each a
# flat 8x8 tile with the same frame for its four corners.
TILES = [b'\x80\x80\x80', b'\xc0\xc0\x40', b'\x60\x60\x60', b'\xc0\x80\x40', b'\x20\x40\xc0',
         b'\x40\xa0\x40', b'\xe0\xd0\x90', b'\x10\x60\x10', b'\x70\x50\x30']
# Elements 13-17, 21 and 22 are its parts (hidden, empty), 23 the source of its list.
entries[158] = ([null()] * 3 + [b(5) + image(8, 8, rgb) + shorts([0, 0, 8, 8, 0, 0, 0, 0] * 4) for rgb in TILES]
                + [null()] + [box(0, 0, 0, 0, [])] * 5 + [null()] * 3 + [box(0, 0, 0, 0, [])] * 2 + [null()])
# Elements 15 and 16: the labels a pointer shows its tile's name and details in (the tile query).
entries[158][15:17] = [node(191, header(10, y, 220, 10, 0) + b(1) + dependency(0, 11) + text('')) for y in (10, 24)]
# A free city's scenario (kind 127, #125 + 9): its stats by element (2: 8, 6: the funds).
entries[134] = [integer(0), integer(0), integer(8), integer(0), integer(0), integer(0), integer(25000)]
# Units on the map (kind 113's #134, elements 7-13): unit types 0-6's sets, a blank 6x6 frame a facing.
UNITS = [b'\xe0\x20\x20', b'\x20\x20\xe0', b'\xe0\xe0\x20', b'\xe0\x20\xe0', b'\x20\xe0\xe0', b'\xff\xff\xff', b'\x20\x20\x20']
entries[134] += [b(5) + image(48, 6, rgb) + shorts(sum([[6 * k, 0, 6, 6, 1, 1, 0, 0] for k in range(8)], [])) for rgb in UNITS]
# Unit types 7-11 (#134, elements 14-18): a blank 6x6 picture (their sprite's frame 0) and the
# same again as the last frame, which types 9-11 draw under themselves.
UNITS2 = [b'\xe0\x80\x20', b'\x80\x20\xe0', b'\xa0\xa0\xa0', b'\x20\x80\x20', b'\x80\x50\x20']
entries[134] += [b(5) + image(12, 6, rgb) + shorts([0, 0, 6, 6, 1, 1, 0, 0, 6, 0, 6, 6, 1, 1, 0, 0]) for rgb in UNITS2]
# The stats widget's parts in #145, shown in 31, a panel at the screen's foot (shared values 0-13):
# 20-24 the five ratings (top line), 19 the people and 25-27 the other figures (second line), 17
# and 18 its other two parts, 28 the date and 29 the funds (the bottom line, 6 pixels into the
# old strip at 296), 30 the figures' text ('%' the figure), 32 the percent bar (its first child
# the box the bar's frame hangs in); 33-42 the boxes its frames hang in.
def figure(x, y=6, w=110): return node(191, header(x, y, w, 10) + b(1) + dependency(0, 11) + text(''))
stats = entries[145]
stats[17:30] = ([shared(11, figure(2, 26, 58)), shared(12, figure(62, 26, 58)), shared(7, figure(2, 14, 58))]
                + [shared(2 + k, figure(2 + 48 * k, 2, 46)) for k in range(5)]
                + [shared(8 + k, figure(62 + 60 * k, 14, 58)) for k in range(3)]
                + [shared(1, figure(125, 38)), shared(0, figure(5, 38))])
stats[30] = text('%')
stats[31:43] = [box(0, 264, 240, 56, [again(k) for k in range(13)] + [shared(13, box(1, 50, 0, 3, [box(0, 0, 0, 0, [])]))]), again(13)] + [box(0, 0, 0, 0, [])] * 10
SHARED[145] = 14

# Cursor and view.
# #145, the map view (kind 90): element 3 its container (the map's layers hang in it; it is drawn
# again when the map or the view moves), 5 its hint (blank, hidden), 4 the cursor marker (kind
# 79), a set of four white 4x4 corner pieces (right, top, left, bottom) set around the tile.
view = entries.setdefault(145, [])
view += [null()] * (6 - len(view))
view[3] = node(135, header(0, 0, 240, 320) + s(0) + s(0) + b(1) + b(-1) + s(0))
view[5] = node(139, header(0, 0, 1, 1, 0) + template(1, 1) + b(0))
view[4] = b(5) + image(16, 4, b'\xff\xff\xff') + shorts(
    sum([[4 * k, 0, 4, 4, dx, dy, 0, 0] for k, (dx, dy) in enumerate([(6, 0), (-2, -2), (-6, 6), (2, 8)])], []))

# Pause and the debug overlays.
# The debug overlays (MemoryMonitor; #163 mode 2, #164 frame rate, #165 free memory), hidden
# until switched on: element 0 is the widget hung over the screen, a black strip; for the two
# figures, element 1 is the label in it (kept as shared value 0), in the font of #224.
for n, y in ((163, 24), (164, 0), (165, 12)):
    strip = node(139, header(0, 0, 80, 12) + template(80, 12) + b(0))
    figure = b(8) + s(0) + node(191, header(2, 1, 76, 10) + b(0) + dependency(0, 11) + text(''))
    parts = [strip] if n == 163 else [strip, figure]
    entries[n] = [node(135, header(0, y, 80, 12, 0) + s(0) + s(0) + b(0) + b(-1) + s(len(parts)) + b''.join(parts))]
    if n != 163:
        entries[n].append(b(9) + s(0))
        SHARED[n] = 1

# Animations and effects.
# The message frame (#153, kind 129; its dependencies as a report panel's). Elements: 0 its layout,
# 1 the bar its heading stands on, 2 its text's box, 3 the text, 4 the picture (hung in the back
# layer as the frame comes in), 5 and 6 the back and front layers the shake moves, 7 the heading,
# 8 the text.
label = node(191, header(0, 0, 200, 10) + b(1) + dependency(0, 11) + text(''))
entries[153] = [box(0, 0, 240, 320, [shared(0, box(0, 0, 240, 320, [], 1)),
                                     shared(1, box(0, 0, 240, 320, [shared(2, box(20, 60, 200, 200, [shared(3, label)], 1)),
                                                                    shared(4, box(0, 290, 240, 30, []))], 1))]),
                again(4), again(2), again(3), node(139, header(20, 20, 32, 32) + template(32, 32, b'\x80\x40\x40') + b(0)),
                again(0), again(1), text('News'), text('Something happened in the city.')]
SHARED[153] = 5

# More games, the about screen, reports and messages.
# The "more games" names (#1, kind 4): their number, then each name; the JAD has an MG_CATURI_
# property for each.
entries[1] = [integer(2), text('puzzle'), text('racing')]
# The "more games" screen (#162, kind 80), laid out as options is: elements 0-3 and 10 as options'
# 0-4, 11 its title; its list's rows are the games (element 4, a horizontal list: each game a
# list whose first item is its picture) and a bar whose command (-32, elements 5 and 6) opens the
# chosen game's link; 9 the number of games, then each one's name (12+), texts (16+, 20+) and
# picture (25+, a widget whose image replaces the row's).
games = node(180, header(0, 0, 200, 70) + null() + null() + box(0, 0, 200, 70, []) + b(0) + b(0) + i(2) + i(2) + s(0)
             + b''.join(node(180, header(70 * k, 5, 60, 60) + null() + null() + box(0, 0, 60, 60, []) + b(1) + b(0)
                             + i(1) + i(1) + s(0) + node(139, header(0, 0, 60, 60) + template(60, 60) + b(0)) + s(0))
                        for k in range(2)) + s(0))
rows = [shared(4, games), shared(5, bar(0, 80, 200, 40, 3, -32, 0, texts=2))]
more = node(180, header(20, 40, 200, 200) + null() + null() + box(0, 0, 200, 200, []) + b(1) + b(0)
            + i(len(rows)) + i(len(rows)) + s(0) + b''.join(rows)
            + s(2) + box(0, 0, 200, 180, [], 1) + box(0, 180, 200, 20, arrows))
entries[162] = ([box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, b'\x20\x30\x60') + b(0)),
                                      shared(0, more), shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                      shared(2, bar(10, 252, 100, 30, 3, 0, 5, texts=2)),
                                      shared(3, bar(130, 252, 100, 30, 6, -56, 6))]),
                 again(2), again(3), again(0), again(4), again(5), again(5), null(), null(), integer(2),
                 again(1), dependency(1, 14)] + [text(t) for t in ('puzzle', 'racing', '', '') * 3]
                + [null()] + [node(139, header(0, 0, 60, 60) + template(60, 60, rgb) + b(0)) for rgb in (b'\xc0\x40\x40', b'\x40\xc0\x40')])
SHARED[162] = 6
# The about screen (#142, kind 82): elements 0-2 as options', 3 the version label, 5 the panel its
# soft-key bar and scroll arrows hang on, 6 and 7 the words around the version, 8 its title.
entries[142] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, COLOURS[142]) + b(0)),
                                     shared(0, node(191, header(20, 150, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                                     shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                     shared(2, bar(10, 240, 100, 30, 3, 0, 5, texts=2)),
                                     shared(3, bar(130, 240, 100, 30, 6, -56, 6))]),
                again(2), again(3), again(0), null(), again(1), text('Version '), text(''), dependency(1, 5)]
SHARED[142] = 4
# Help (#141, kind 121), a text window laid out as about: elements 0-2 as options', 3 its text box,
# 4 the panel its soft-key bar and scroll arrows hang on, 6 its text, 13 its title.
entries[141] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, COLOURS[141]) + b(0)),
                                     shared(0, node(191, header(20, 150, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                                     shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                     shared(2, bar(10, 240, 100, 30, 3, 0, 5, texts=2)),
                                     shared(3, bar(130, 240, 100, 30, 6, -56, 6)),
                                     node(191, header(20, 20, 200, 10) + b(1) + dependency(0, 11) + dependency(1, 4))]),
                again(2), again(3), again(0), again(1), null(), text('Arrows choose, fire opens, back returns.')]
entries[141] += [null()] * (13 - len(entries[141])) + [dependency(1, 4)]
SHARED[141] = 4
# The report and message texts (#168L, one copy a language): a report's headings (elements 0-6,
# % where a figure goes: rise or fall, units, the month and the goal), its goals' line (7, 8) and
# its title (9).
REPORT = [['Vzestup či pokles: %', 'Wzrost lub spadek: %', 'Alta ou queda: %', 'Рост или спад: %', 'Artış veya düşüş: %'],
          ['Jednotky: %', 'Jednostki: %', 'Unidades: %', 'Единицы: %', 'Birimler: %'],
          ['Měsíc %, cíl %', 'Miesiąc %, cel %', 'Mês %, meta %', 'Месяц %, цель %', 'Ay %, hedef %'],
          ['Cíl splněn', 'Cel osiągnięty', 'Meta cumprida', 'Цель выполнена', 'Hedef tamam'],
          ['Cíl nesplněn', 'Cel nieosiągnięty', 'Meta não cumprida', 'Цель не выполнена', 'Hedef tamam değil'],
          ['Zpráva', 'Raport', 'Relatório', 'Отчёт', 'Rapor'],
          ['Měsíc %, zbývá %', 'Miesiąc %, zostało %', 'Mês %, faltam %', 'Месяц %, осталось %', 'Ay %, kalan %'],
          ['Cíl ', 'Cel ', 'Meta ', 'Цель ', 'Hedef '], [' z ', ' z ', ' de ', ' из ', ' / '],
          ['Cíle', 'Cele', 'Metas', 'Цели', 'Hedefler']]
for k in range(5):
    entries[localized(168, k)] = [text(t[k]) for t in REPORT]
# A report panel (#159, kind 152; its dependencies #224, #168L, #156, #56). Elements: 0 its layout,
# 1 the bar its heading stands on, 2 the box the report shows in (207x228), 3 the report's content,
# 4 its rows' box, 5 and 6 the goals' line's words, 7-13 the headings, 14 the title, 15-26 the
# rows (hidden until a goal takes one), 27-66 the rows' parts, 67-90 their pictures' boxes, 94
# the pictures.
rowbox = [shared(4 + r, box(0, 57 * (r % 4), 207, 57, [])) for r in range(12)]
cells = [shared(16 + c, box(4 + 100 * (c % 2), 4, 96, 49, [])) for c in range(24)]
entries[159] = ([box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, b'\x30\x40\x30') + b(0)),
                                      shared(0, box(16, 40, 207, 228, [], 1)), shared(1, box(0, 290, 240, 30, []))]),
                 again(1), again(0), shared(2, box(0, 0, 207, 228, [shared(3, box(0, 0, 207, 0, rowbox))])), again(3),
                 dependency(1, 7), dependency(1, 8)] + [dependency(1, k) for k in range(7)] + [dependency(1, 9)]
                + [again(4 + r) for r in range(12)] + [null()] * 40 + cells + [null()] * 3
                + [b(5) + image(16, 16, b'\x80\x80\x80') + shorts([0, 0, 16, 16, 0, 0, 16, 16])])
SHARED[159] = 40

# Building and the simulation.
# The tile query's names of the tile types (localized #21-#23, one a tier; getText takes element
# typeId): the map's types (readFromMeta) by their plain words, "Tile" for the others.
NAMED = {0x01: 'Land', 0x22: 'Building', 0x23: 'Rock', 0x27: 'Trees', 0x75: 'Start', 0x86: 'Water', 0xA6: 'Water'}
for tier in range(3):
    for k in range(5):
        entries[localized(164 + tier, k)] = [text(NAMED.get(t, 'Tile')) for t in range(0xA7)]
# The tile query (#133, kind 177): element 0 its layout, 12 the same box (its city view goes
# after it), 18-20 its details (water, special, other; '%' takes the tile's value, then its code),
# 30 and 33 its two keys' words (both go back).
# 1 and 2 its soft keys (hidden, the screen shows none; their word goes to the label, their child
# 0), the second bound to back (6).
def softkey(action):
    words = node(191, header(0, 10, 100, 10) + b(1) + null() + text(''))
    return node(93, header(0, 0, 100, 30, 0) + s(0) + s(0) + b(0) + b(-1) + s(1) + words) + s(0) + s(action)
entries[133] = ([shared(0, box(0, 0, 240, 320, [shared(1, softkey(0)), shared(2, softkey(6))])), again(1), again(2)] + [null()] * 9 + [again(0)] + [null()] * 5
                + [text('Water %/%'), text('Special %/%'), text('% of %')] + [null()] * 9
                + [text('Back')] + [null()] * 2 + [text('Back')])
SHARED[133] = 3

# The entry's frame (#154, kind 104, the tile query's fire on an entry): 0 the widget its soft-key
# bar stands on, 5 its bar (its height keeps it still), 6 the entry's picture (its type's set of
# #18-#20 goes in), 9 its name's label (alone in a box), 10 and 12 the two figures' labels (in 13,
# their box, each alone in a box with 11, as setFlag takes a next sibling for a bar), 16 its phase
# and 27 its level (sprite widgets), 21-23 and 24-26 the figure rows' labels and icons, 28-59 the
# gauge's 4 strips of 8 cells, 60 its layout (a panel holding them), 61 the node its scale moves,
# 62 its key times; the rest hidden parts.
def flat(kind, x, y, w, h, rgb): return node(kind, header(x, y, w, h) + template(w, h, rgb) + b(0))
def words(x, y, w, centred=1): return node(191, header(x, y, w, 10) + b(centred) + dependency(0, 11) + text(''))
frame = [box(0, 290, 240, 30, [])] + [box(0, 0, 0, 0, [])] * 2 + [null()] + [box(0, 0, 0, 0, [])] * 56
frame[5] = shared(13, flat(139, 150, 0, 10, 20, b'\xc0\xc0\x40'))
frame[6] = shared(2, flat(84, 10, 10, 32, 32, b'\x80\x80\x80'))
frame[9] = shared(3, words(0, 0, 140))
frame[10], frame[12] = shared(0, words(0, 0, 100)), shared(1, words(0, 14, 100))
frame[11] = shared(46, box(0, 0, 0, 0, []))
frame[13] = shared(4, box(0, 0, 40, 26, [box(0, 0, 0, 0, [again(k)]) for k in (0, 46, 1)]))
frame[16] = shared(5, flat(84, 10, 50, 16, 16, b'\x40\x80\xc0'))
frame[27] = shared(6, flat(84, 30, 50, 16, 16, b'\xc0\x40\x80'))
for r in range(3):
    frame[21 + r] = shared(7 + r, words(14, 2, 100, 0))
    frame[24 + r] = shared(10 + r, flat(84, 0, 2, 10, 10, b'\x40\xc0\x40'))
for r in range(4):
    for k in range(8):
        frame[28 + r * 8 + k] = shared(14 + r * 8 + k, flat(139, 160 + 8 * r, 180 - 8 * k, 6, 6, b'\xe0\xe0\xe0'))
panel = ([node(139, header(0, 0, 200, 200) + template(200, 200, b'\x60\x50\x30') + b(0)), again(2), again(5), again(6),
          box(50, 10, 140, 12, [again(3)]), box(50, 30, 200, 200, [again(4)]), again(13)]
         + [box(10, 80 + 16 * r, 130, 14, [again(10 + r), again(7 + r)]) for r in range(3)] + [again(14 + k) for k in range(32)])
entries[154] = frame + [box(20, 60, 200, 200, panel), box(0, 0, 0, 0, []), shorts([0] * 24), text(''), text(''),
                        b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0])]
SHARED[154] = 47
# The per-type table (kind 105, #15-#17 by terrain): element 0 the types on offer (zone, road,
# building), then a row of 17 cells for each of the 45 types: 0 its kind, the group of the stats
# panel's tab (keys 1-3: 0-2) that offers it (3-5 would take one of the frame's special pictures),
# 1 its price, 2 its size, 3 its standing (the frame's phase), 4 1 for a type offered only once
# unlocked, 5 the tier from which it is offered (up to 2 above the city's), 6 its gauge (2-9), 7-16
# its figures in bands 0-9 (at most three besides band 6). #18-#20 (by tier) also hold a picture
# for each type.
ROWS = {0x20: [0, 100, 1, 50, 0, 0, 3, 5, 0, 8, 0, 0, 0, 0, 0, 0, 0],
        0x21: [1, 10, 1, 0, 0, 0, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0],
        0x22: [2, 300, 2, 90, 0, 0, 5, 12, 0, 0, 4, 0, 20, 0, 0, 0, 0]}
for n in (15, 16, 17):
    entries[n] = [ints(sorted(ROWS))] + [ints(ROWS.get(t, [0, 0, 1, 0, 0, 0, 2] + [0] * 10)) for t in range(45)]
PICTURES = {0x20: b'\x40\xa0\x40', 0x21: b'\x70\x70\x70', 0x22: b'\xa0\x60\x30'}
for n in (18, 19, 20):
    entries[n] += [b(5) + image(32, 32, PICTURES[t]) + shorts([0, 0, 32, 32, 0, 0, 0, 0]) if t in PICTURES
                   else again(0) if t > 9 else shared(0, entries[n][0]) for t in range(9, 45)]
    SHARED[n] = 1
# #158's element 17: the tile query's pointer icon (a sprite widget, setCursorIcon), a white square.
entries[158][17] = node(84, header(0, 0, 6, 6) + template(6, 6, b'\xff\xff\xff') + b(0))
# #158's element 23: the ticker a city view's overview waiter wraps ('#' in the tile query), with
# its keyframe track (kind 151: property, offset, keys as kind 151's update reads them, target):
# one channel from 0 to 800 over 800 ms, not looping; it moves nothing (no target).
entries[158][23] = node(159, s(1) + node(151, b(1) + b(1) + shorts([2, 1, 0, 0, 1, 0, 0, 0, 800, 0, 800]) + null()))
# The names of the three types on offer in #21-#23 (the frame's name, the query's name line).
for tier in range(3):
    for k in range(5):
        entries[localized(164 + tier, k)][0x20:0x22] = [text('Zone'), text('Road')]
# The offers' choice on #154 (state 19's kind-10 action on a unit's codes, Action.refresh): 2 the
# list its soft-key bar shows, rows of the codes on offer (initSlots).
entries[154][2] = node(180, header(0, 0, 169, 40) + null() + null() + box(0, 0, 169, 40, []) + b(1) + b(0) + i(0) + i(0) + s(0) + s(0))
# #157: the frame's two scroll arrows' sprite set (kind 5, element 0), blank.
entries[157] = [b(5) + image(8, 8, b'\x80\x80\x80') + shorts([0, 0, 8, 8, 0, 0, 0, 0])]

# The city screen's dialogs (Action kinds 9, 0, 4). The note (frame 149, on #145): 48 its layout,
# a strip at the screen's foot that its soft-key bar stands on (a third a key, the title between),
# 49 the label its text goes in (in the hidden left key's third), 50 the box whose offset it
# resets, 52 and 53 its two buttons (hidden; their commands set by the note's mode: 2, 5 or 7 and
# 4), 97-99 its texts by mode.
note = entries[145]
note += [null()] * (100 - len(note))
note[48] = box(0, 250, 240, 70, [node(139, header(0, 0, 240, 70) + template(240, 70, b'\x40\x40\x70') + b(0)),
                                  shared(2, node(191, header(4, 30, 72, 10) + b(1) + dependency(0, 11) + text(''))),
                                  shared(3, node(135, header(0, 0, 240, 70, 0) + s(0) + s(0) + b(0) + b(-1) + s(2)
                                                 + shared(4, bar(0, 0, 88, 30, 7, 0, -1)) + shared(5, bar(92, 0, 88, 30, 8, 0, -1))))])
note[49:54] = [again(2), again(3), null(), again(4), again(5)]
note[97:100] = [text('Note 1'), text('Note 2'), text('Note 3')]
# The city's choice (frame 110, on #145 too): 6 its layout (a panel with its eight entries and
# its marker), 7-14 the entries (left, fire, right as it is offered by itself; down, up always;
# fire, left, right as an entry's options), 15 the ticker its marker's waiter wraps, 16 the marker.
WORDS = ['Left', 'Fire', 'Right', 'Down', 'Up', 'Fire', 'Left', 'Right']
entry_bars = [shared(6 + k, node(191, header(10 + 60 * (k % 3), 40 + 30 * (k // 3), 50, 10) + b(1) + dependency(0, 11) + text(w)))
              for k, w in enumerate(WORDS)]
note[6] = box(20, 100, 200, 140, [node(139, header(0, 0, 200, 140) + template(200, 140, b'\x40\x40\x40') + b(0))]
              + entry_bars + [shared(14, node(84, header(0, 0, 8, 8, 0) + template(8, 8, b'\xff\xff\x00') + b(0)))])
note[7:17] = [again(6 + k) for k in range(8)] + [node(159, s(0)), again(14)]
SHARED[145] = 15

# The city's message (Action kind 4 in its variants 0-8: frame 156 on #152): 0 its layout (a
# panel), 1 the box its soft-key bar stands on, 2 the box its content hangs in, 4 the content (a
# box with 5, the label its title goes in), 6 its bar's word, 7-15 the titles by variant.
entries[152] = ([box(20, 90, 200, 140, [node(139, header(0, 0, 200, 140) + template(200, 140, b'\x40\x60\x40') + b(0)),
                                        shared(1, box(10, 10, 180, 90, [], 1)), shared(2, box(0, 110, 200, 30, []))]),
                 again(2), again(1), null(),
                 shared(3, box(0, 0, 180, 30, [shared(4, node(191, header(0, 10, 180, 10) + b(1) + dependency(0, 11) + text('')))])),
                 again(4), text('OK')] + [text('Message %d' % (k + 1)) for k in range(9)] + [null()] * 13 + [text(''), text('')])
SHARED[152] = 5

# Scenarios (issue 36). Play (#144) gains a bar "Scenarios" (-19), which opens the scenario
# chooser (#216, kind 75; #147 and #150 are kinds 42's and 36's). The chooser's elements: 0 its
# layout, 1 and 2 its keys, 3 its list (its rows are built from the names 38-40, each sending 11), 4 and 5 the panel its soft-key bar and
# arrows hang on, 7 the box the chosen scenario's text shows in, 8 that text's box (sized to its
# last child), 9 the chosen scenario's name, 10 the pointer (touch only), 11 the marker moved to
# the chosen picture, 12 a hidden part, 13 the chosen one's result (the progress record's part),
# 17-19 the names, 20-22 the three pictures, 23-34 their twelve palettes (four a scenario: plain,
# played, won, locked), 35 and 37 the two moves' timers, 36 the marker's places, 38-40 the rows.
SCENARIOS = len(entries[localized(167, 0)])
for k, word in enumerate(['Scénáře', 'Scenariusze', 'Cenários', 'Сценарии', 'Senaryolar']):
    entries[localized(167, k)].append(text(word))


def play_bar(k, command, action, element):
    # As button() (whose label the message frame's block has since taken as its name).
    bar = node(139, header(2, 2, 196, 26) + template(196, 26, b'\xa0\xa0\xa0') + b(0))
    word = node(191, header(0, 10, 200, 10) + b(1) + dependency(0, 11) + dependency(1, element))
    return node(93, header(20, 60 + 40 * k, 200, 30) + s(0) + s(0) + b(0) + b(-1) + s(2) + bar + word) + s(command) + s(action)


entries[144] = [screen(b'\x20\x50\x20', [play_bar(0, -62, 0, 0), play_bar(1, -12, 0, DELETE), play_bar(2, -19, 0, SCENARIOS),
                                         play_bar(3, -56, 6, 6)])]
LOOKS = [b'\x40\x80\xc0', b'\xc0\xc0\x40', b'\x40\xc0\x40', b'\x50\x50\x50']
chooser = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, b'\x30\x30\x50') + b(0))]
               + [node(139, header(20 + 70 * k, 40, 60, 60) + shared(11 + k, image(60, 60, LOOKS[0])) + b(0)) for k in range(3)]
               + [shared(8, box(20, 36, 68, 68, [])), shared(9, box(0, 0, 0, 0, [])), shared(7, box(0, 0, 0, 0, [])),
                  shared(6, node(191, header(20, 110, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                  shared(10, node(191, header(20, 124, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                  shared(0, node(180, header(20, 140, 200, 70) + null() + null() + box(0, 0, 200, 70, []) + b(1) + b(0)
                                 + i(0) + i(0) + s(0) + s(0))),
                  shared(4, box(20, 214, 200, 30, [shared(5, box(0, 0, 200, 12, [node(191, header(0, 0, 200, 10) + b(1) + dependency(0, 11) + text(''))]))], 1)),
                  shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                  shared(2, bar(10, 252, 100, 30, 3, 0, 5, texts=2)), shared(3, bar(130, 252, 100, 30, 6, -56, 6))]),
           again(2), again(3), again(0), again(1), again(1), null(), again(4), again(5), again(6), again(7), again(8),
           again(9), again(10), null(), null(), null()]
chooser += [text('Scenario %d' % (n + 1)) for n in range(3)] + [again(11 + k) for k in range(3)]
chooser += [b(3) + raw(palette(LOOKS[look])) for n in range(3) for look in range(4)]
# 36: the marker's move, a track's keys (packBits): two keys of two channels (x, y), a short
# each, 500 ms long; 35 and 37 the timers of the two moves.
chooser += [node(159, s(0)), b(4) + shorts([2, 2, 2, 0, 0, 500, 0] + [0] * 6), node(159, s(0))]
chooser += [text('Scenario %d' % (n + 1)) for n in range(3)]
entries[216] = chooser
SHARED[216] = 14
# A scenario's goals in a report panel (#159): each of its first eight rows carries a line (shared
# 40-47, elements 47-54) that buildRow fills, "Goal 100 of 150".
goal_rows = [shared(4 + r, box(0, 57 * (r % 4), 207, 57, [shared(40 + r, node(191, header(4, 20, 199, 10) + b(1) + dependency(0, 11) + text('')))] if r < 8 else []))
             for r in range(12)]
entries[159][3] = shared(2, box(0, 0, 207, 228, [shared(3, box(0, 0, 207, 0, goal_rows))]))
entries[159][47:55] = [again(40 + r) for r in range(8)]
SHARED[159] = 48
# The nine scenarios (kind 127, #125 + n; #133, the ninth, is the tile query's entry): their
# figures by element as the free city's (#134): 0 the figure its reports show, 2 8, 6 the funds,
# 7 and 8 its length in months (8 added for the modes isVehicleType takes; the stats panel's
# percent bar is the months gone of it, getPercentage), 10-21 its twelve goals (-127: none; 11 a code).
for n in range(8):
    goals = [-127] * 12
    goals[6] = 150 + 5 * n   # row 6 (100 at the start) to reach
    entries[125 + n] = [integer(v) for v in [n + 1, 0, 8, 0, 0, 0, 20000, 12, 0, 0] + goals]

# The exit question (#143) as a message screen (kind 77, issue 39): 0 its layout, 1 and 2 its
# soft keys (2 at the left, fire or the left key: yes; 1 at the right, the right key: no; their
# words and commands set by the screen), 3 its text box, 5 the panel its soft-key bar hangs on
# (the title between the keys), 6 its title (exit), 7 its text, 8 and 9 the keys' words (no, yes).
def message_key(x, action):
    words = node(191, header(0, 10, 100, 10) + b(1) + dependency(0, 11) + text(''))
    return node(93, header(x, 252, 100, 30) + s(0) + s(0) + b(0) + b(-1) + s(1) + words) + s(0) + s(action)
entries[143] = [box(0, 0, 240, 320, [node(139, header(0, 0, 240, 320) + template(240, 320, COLOURS[143]) + b(0)),
                                     shared(0, message_key(10, 5)), shared(1, message_key(130, 6)),
                                     shared(2, node(191, header(20, 150, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                                     shared(3, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)]))]),
                again(1), again(0), again(2), null(), again(3),
                dependency(1, 2), text('?'), dependency(1, 8), dependency(1, 7)]
SHARED[143] = 4

# The window over the map (kind 76): #217 a scenario's result over the city (its keys go back,
# -56), #218 its start over the setup's map (its keys open the city, -54). 0 its layout (a panel
# with its title, the result's label and the hidden panel its scroll arrows hang on, shown once
# its glide is done), 1 and 2 its keys, 3 its list (empty, not shown), 4 the panel its soft-key
# bar hangs on, 5 the result's label, 6 the arrows' panel, 7 the box its part (kind 36, #150)
# holds. #150: 0 that part's box, 1 the ticker its waiter runs.
for n, command in ((217, -56), (218, -54)):
    window_arrows = node(135, header(20, 36, 200, 4, 0) + s(0) + s(0) + b(0) + b(-1) + s(1)
                         + node(139, header(0, 0, 200, 4) + template(200, 4, b'\xa0\xa0\xa0') + b(0)))
    entries[n] = [box(0, 0, 240, 320, [node(139, header(20, 40, 200, 200) + template(200, 200, b'\x30\x40\x60') + b(0)),
                                       node(191, header(20, 50, 200, 10) + b(1) + dependency(0, 11) + dependency(1, WINDOW)),
                                       shared(5, node(191, header(20, 100, 200, 10) + b(1) + dependency(0, 11) + text(''))),
                                       shared(6, window_arrows), shared(1, box(0, 290, 240, 30, [box(0, 0, 240, 30, [], 1)])),
                                       shared(2, bar(10, 252, 100, 30, 3, command, 5, texts=2)),
                                       shared(3, bar(130, 252, 100, 30, 6, command, 6))]),
                  again(2), again(3),
                  node(180, header(20, 140, 200, 70) + null() + null() + box(0, 0, 200, 70, []) + b(1) + b(0) + i(0) + i(0) + s(0) + s(0)),
                  again(1), again(5), again(6), box(0, 0, 0, 0, [])]
    SHARED[n] = 7
entries[150] = [box(0, 0, 0, 0, []), node(159, s(0))]

# The map's markers (kind 124, issue 39): #13's element 5, a marker's sprite set (kind 131), a
# 12x12 flag drawn just above its entry's tile (whose 8x8 art stands where the sprite does);
# element 23 of each scenario (#125-#134; #133's is free) holds a marker's width for each
# entry group (lookupTile), an int vector.
entries[13] += [null()] * (5 - len(entries[13])) + [b(5) + image(12, 12, b'\xff\x40\x40') + shorts([0, 0, 12, 12, -2, -14, 0, 0])]
for n in range(125, 135):
    entries[n] += [null()] * (24 - len(entries[n]))
    entries[n][23] = ints([96] * 7)

empty = entry([])
body = b''
offsets = []
start = 8 + 4 + 4 * ENTRIES
for n in range(ENTRIES):
    if n in entries:
        offsets.append(start + len(body))
        body += entry(entries[n], SHARED.get(n, 0))
    else:
        offsets.append(-1)
offsets = [start + len(body) if o == -1 else o for o in offsets]
body += empty
total = start + len(body)
with open('src/main/resources/gamelib.0', 'wb') as out:
    out.write(i(total) + i(total) + i(ENTRIES) + b''.join(i(o) for o in offsets) + body)
