# Reader for the design texts the program writes for the outside engines (the MID text of
# MidFile and the C-definition text of CFile): nested `name{...}` items, quoted strings,
# commas between items, `//` header lines. Used by the stand-ins `generate` and `estimate`.
import re


def load(path):
    """The file's items as nested (name, children) pairs; a leaf has children None."""
    with open(path, encoding="utf-8", errors="replace") as f:
        text = "".join(l for l in f if not l.startswith("//"))
    tokens = re.findall(r'"(?:\\.|[^"\\])*"|[{},]|[^\s{},"]+', text)
    pos = 0

    def items():
        nonlocal pos
        out = []
        while pos < len(tokens) and tokens[pos] != "}":
            tok = tokens[pos]
            pos += 1
            if tok == ",":
                continue
            if pos < len(tokens) and tokens[pos] == "{":
                pos += 1
                out.append((tok.strip('"'), items()))
                pos += 1
            else:
                out.append((tok.strip('"'), None))
        return out
    return items()


def find(tree, name):
    """The children of the first item called name, searched breadth first."""
    for key, sub in tree or []:
        if key == name:
            return sub
    for key, sub in tree or []:
        if sub:
            got = find(sub, name)
            if got is not None:
                return got
    return None


def text(tree, name, default=""):
    """The first value under the item called name."""
    sub = find(tree, name)
    return sub[0][0] if sub else default


def number(tree, name, default=0):
    try:
        return float(text(tree, name, default))
    except ValueError:
        return default


def entries(tree, name):
    """The entries of a section, looking through its VLIW-slot level when there is one."""
    sub = find(tree, name) or []
    if len(sub) == 1 and sub[0][0].endswith("VLIW"):
        sub = sub[0][1] or []
    return [key for key, _ in sub]


def instruction_types(tree):
    """The names of the instruction types (Instruction_type{sub_field_name{...{type{...}}}})."""
    return [key for key, _ in find(find(tree, "Instruction_type"), "type") or []]
